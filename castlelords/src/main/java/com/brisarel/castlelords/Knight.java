/*
 * Creates a knight unit. The constructor takes the animation rows, pixel offsets, frame strip and
 * box size from the race of the owning warlord, blue or red. It also sets the turn and battle
 * delays, race abilities and stack bonuses, and a starting level from that warlord's unitsLevel
 * table. The delay tables and both setRelated* switches use the inherited race field, while the
 * graphics tables use the warlord's race. A blue knight also sets CLGameCanvas.playerGameEvent to
 * EVENT_BUILT_KNIGHT.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public class Knight extends Walker
{
  /**
   * Each of these tables has four entries, indexed by race.
   */
  public static final int[] KNIGHT_TURN_DELAY   = {2, 3, 2, 2};
  public static final int[] KNIGHT_BATTLE_DELAY = {12, 12, 12, 12};
  
  public static final byte KNIGHT_START_HIT = 8;

  /**
   * Per-race frame box size, which paintSprite uses to centre each frame and align its bottom
   * edge.
   */
  public static final int WIDTH[]  = {90, 65, 100, 130};
  public static final int HEIGHT[] = {70, 80, 80,  63};


  
  public Knight(int posX, int posY, int hp, int pp, boolean owned, GameObjects gameObjects, CLImageTracker tracker)
  {
    super(posX, posY, hp, pp, owned, gameObjects, tracker);
    setAttackOver(false);
    actualTurnDelay   = 
      KNIGHT_TURN_DELAY[race];
    actualBattleDelay = 
      KNIGHT_BATTLE_DELAY[race];
      
    start_hit_anim_idx = KNIGHT_START_HIT;
    
    setTurnDelay(actualTurnDelay);
    type = GameObjects.KNIGHT;
    
    if(owned)
    {
      sequence = GameObjects.KNIGHT_ANIM_SEQ[gameObjects.blueWarlord.race];
      pixelDiff     = GameObjects.KNIGHT_PX_DIFF[gameObjects.blueWarlord.race];
      frames = CLImageTracker.pkr_blue[1];
      width = WIDTH[gameObjects.blueWarlord.race];
      height = HEIGHT[gameObjects.blueWarlord.race];
      
      CLGameCanvas.playerGameEvent = CommandProcessor.EVENT_BUILT_KNIGHT;
      
      
      System.out.println("Built knight!");
    } else
    {
      sequence = GameObjects.KNIGHT_ANIM_SEQ[gameObjects.redWarlord.race];
      pixelDiff     = GameObjects.KNIGHT_PX_DIFF[gameObjects.redWarlord.race];
      frames = CLImageTracker.pkr_red[1];
      width = WIDTH[gameObjects.redWarlord.race];
      height = HEIGHT[gameObjects.redWarlord.race];
    }
    // In strip mode setFrameSequence only resets frame_idx. actualSequence is set next, so
    // painting reads the NORMAL row.
    setFrameSequence(sequence[Person.NORMAL]);
    actualSequence = Person.NORMAL;
    
    
    setRelatedAbilities();
    setRelatedBonuses();
    
    // getWidth here is Sprite's own width, based on the image given to Sprite, not the width field
    // set above.
    defineReferencePixel(getWidth() / 2, 0);
      
    if(owned)
    {
      // The knight starts at whatever level the owning warlord holds for the KNIGHT unit type.
      level        = gameObjects.blueWarlord.unitsLevel[GameObjects.KNIGHT];
    }
    else
    {
      level        = gameObjects.redWarlord.unitsLevel[GameObjects.KNIGHT];
    }
  }
  
  public Image getImage()
  {
    return null;
  }

  public void setRelatedAbilities()
  {
    // Race 2 gets two abilities and races 0, 1 and 3 get one each. Any other value gets none.
    switch(race)
    {
      case 0:
        addAbility(GameObjects.CLEAVE_ABILITY);
        break;
      case 1:
        addAbility(GameObjects.CRUSHINGBLOW_ABILITY);
        break;
      case 2:
        addAbility(GameObjects.VAMPIRISM_ABILITY);
        addAbility(GameObjects.DEATHGAZE_ABILITY);
        break;
      case 3:
        addAbility(GameObjects.FIRE_ABILITY);
        break;
    }
  }
  
  public void setRelatedBonuses()
  {
    // Race 0 and any value outside 1..3 get no stack bonus.
    switch(race)
    {
      case 1:
        addStackBonus(GameObjects.BERSERK_BONUS);
        break;
      case 2:
        addStackBonus(GameObjects.FEAR_BONUS);
        break;
      case 3:
        addStackBonus(GameObjects.ENDURE_BONUS);
        break;
    }
  }
}
