/*
 * Abstract base for battlefield units, built on MIDP Sprite but keeping its own position, level
 * and animation state. positionX is the horizontal centre and positionY the top edge, which
 * collision and the start/end position getters rely on. It has two drawing modes. When frames is
 * null, it draws the single Im image and lets Sprite step frames. Otherwise it steps frame_idx
 * through sequence[actualSequence] and draws that column of the frame strip, offset per column by
 * CLImageTracker.units_diff. Objects not owned by blue are mirrored, and all drawing is shifted by
 * CLGameCanvas.viewport. Subclasses supply getImage and doStep and set frames, sequence, width and
 * height, as Knight does.
 */
package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameObject extends Sprite
{
  /**
   * The old* pair is the snapshot written by saveOldPositionXY and read back by restorePositionXY,
   * so a tentative move can be undone.
   */
  protected int positionX, positionY, oldPositionX, oldPositionY, turnDelay;
  protected boolean ownedByBlue;

  protected boolean attackOver = false;

  protected boolean moved = true;
  public int  level = 1, magicLevel = 0;
  protected CLImageTracker tracker;
  protected GameObjects gameObjects;
  
  public String lastAbility  = "";
  
  
  public int race;
  
  public GameObject(int posX, int posY, boolean owned, GameObjects gameObjects, CLImageTracker tracker)
  {
    // WarlordsCastles.DUMMY_IMAGE only satisfies Sprite's constructor. paintSprite draws from
    // image or frames and never from the Sprite image.
    super(WarlordsCastles.DUMMY_IMAGE);
    positionX = posX;
    positionY = posY;
    oldPositionX = posX;
    oldPositionY = posY;
    ownedByBlue = owned;
    
    this.gameObjects = gameObjects;
    this.tracker = tracker;
    
    this.attackOver = false;
    this.turnDelay  = 0;
    
    // No reference pixel has been defined yet at this point, so the MIDP default of (0,0) applies.
    setRefPixelPosition(positionX, positionY);
  }
  
  public void setPositionX(int posX)          {  positionX    = posX;         }
  public void setPositionY(int posY)          {  positionY    = posY;         }
  public void setPositionXY(int posX, int posY){ positionX    = posX; positionY = posY;  }
  public void setTurnDelay(int delay)         {  turnDelay    = delay;        }
  public void setOwnedByPlayer(boolean owned) {  ownedByBlue  = owned;        }
  public void setAttackOver(boolean over)     {  attackOver   = over;         }
  
  public int getPositionX()                   {  return positionX;            }
  /**
   * The half width rounds down. With positionX 200 and width 90, the object spans 155 to 245.
   */
  public int getStartPositionX()              {  return (positionX - (width() >> 1));} 
  public int getEndPositionX()                {  return (positionX + (width() >> 1));}
  public int getPositionY()                   {  return positionY;            }
  public int getTurnDelay()                   {  return turnDelay;            }
  public boolean isOwnedByBlue()              {  return ownedByBlue;          }  
  public boolean isAttackOver()               {  return attackOver;           }
  
  public void saveOldPositionXY()
  {
    oldPositionX  = positionX;
    oldPositionY  = positionY;
  }
  public void restorePositionXY()
  {
    positionX  = oldPositionX;
    positionY  = oldPositionY;
  }

  public boolean wasMoved()
  {
    return moved;
  }

  public abstract Image getImage();
  public abstract void doStep();

  /**
   * chance in percents (0..100)
   */
  public static boolean getChance(int chance)
  {
    if(chance > CLGameCanvas.random(100))
      return true;
    return false;
  }
  public int getLevel()                       { return level;}
  public int getActualLevel()
  { 
    // Sums base and magic level and clamps the result to [1, MAX_UNIT_LEVEL]. magicLevel may be
    // negative, so level 2 with magicLevel -3 gives -1, which is raised to 1.
    int actualLevel = level + magicLevel > GameObjects.MAX_UNIT_LEVEL ? GameObjects.MAX_UNIT_LEVEL : level + magicLevel;
    return actualLevel < 1 ? 1 : actualLevel;
  }
  public void setLevel(int level)
  { 
    // Only the upper bound is enforced here. Any value below the cap is stored as given.
    if(level > GameObjects.MAX_UNIT_LEVEL)
      this.level = GameObjects.MAX_UNIT_LEVEL;
    else 
      this.level = level;
  }
  public void addLevel(int level)
  { 
    this.level += level;
    if(this.level > GameObjects.MAX_UNIT_LEVEL)
    {
      this.level = GameObjects.MAX_UNIT_LEVEL;
    }
  }
  
  public void setMagicLevel(int level)
  { 
    this.magicLevel = level;
  }
  public void addMagicLevel(int level)
  { 
    // No clamping happens on write. The sum is bounded only when it is read through
    // getActualLevel.
    this.magicLevel += level;
  }

  /**
   * Checks if this sprite collides with other.
   * @param other Sprite to check collision with
   * @return true if sprites collides
   */
  public final boolean collideWith( GameObject other )
  {
    // Each box runs from centre minus half width and from the top down. The comparisons are
    // inclusive, so boxes whose edges only touch count as colliding. For example, 80..120 against
    // 120..160 collides.
    int thisX = getPositionX() - (width() / 2);
    int thisY = getPositionY();
    int thisW  = width();
    int thisH  = height();
    
    int otherX = other.getPositionX() - (other.width() / 2);
    int otherY = other.getPositionY();
    int otherW = other.width();
    int otherH = other.height();
    
    if((thisX <= (otherX + otherW))
       && (thisX + thisW >= otherX)
       && (thisY <= (otherY + otherH))
       && (thisY + thisH >= otherY)) 
    {
      return true;
    }
    return false;
  }
  
  public int type = 0;
  
  public int   actualSequence = Person.NORMAL;
  
  /**
   * Defaults to two one-frame rows. Subclasses replace it with per-race tables, and actualSequence
   * picks the row.
   */
  public int [][] sequence = {new int[1], new int[1]};
  
  protected ImLoader frames = null;
  protected Im     image = null;
  
  protected int xOffs = 0;
  protected int yOffs = 0;
  
  public int width()
  {
    // In single-image mode the image size is used. Otherwise the width field set by the subclass
    // is returned.
    if(frames == null && image != null)
      return image.getWidth();
    return width;
  }
  
  public int height()
  {
    if(frames == null)
      return image.getHeight();
    return height;
  }
  
      
  
  int frame_idx = 0;
  
  
  public void nextFrame()
  {
    if(frames == null)
      super.nextFrame();
    else
    {
      // Wraps to the start of the current row. With a row of length 4, index 3 becomes 0.
      frame_idx++;
      if(frame_idx >= sequence[actualSequence].length)
        frame_idx = 0;
    }
      
  }
  
  public void prevFrame()
  {
    if(frames == null)
      super.prevFrame();
    else
    {
      frame_idx--;
      if(frame_idx < 0)
        frame_idx = sequence[actualSequence].length - 1;
    }
  }
  
  public int getFrameIdx()
  {
    if(frames == null)
      return getFrame();
    else
      return this.frame_idx;
  }

  public void setFrameSequence(int[] sequence)
  { 
    // In strip mode the array passed in is ignored and only frame_idx is reset. The animation
    // actually shown depends on actualSequence, so callers must set that as well.
    if(frames == null)
      super.setFrameSequence(sequence);
    else
      frame_idx = 0;
      
    
  }
  
  int width;
  int height;
  
    public void paintSprite(Graphics g, boolean nextFrame) 
    {
      // Advances the animation before drawing only when the caller asks for it and moved is set.
      if( nextFrame && moved )
      nextFrame();
      if(frames == null)
      {
        int transform;
        if(isOwnedByBlue())
          transform = Sprite.TRANS_NONE;
        else
          transform = Sprite.TRANS_MIRROR;
        // Non-blue objects are drawn mirrored.
        image.drawRegion(g, 0, 
                             0, 
                             image.getWidth(), 
                             image.getHeight(), 
                             transform, 
                             positionX - CLGameCanvas.viewport + xOffs, 
                             positionY, 
                             Graphics.TOP | Graphics.LEFT);

      }
      else
      {
        // The sequence entry selects both the strip column and the units_diff entry for this race
        // and type.
        int col = sequence[actualSequence][frame_idx];
        int x, y;
        frames.transform = ownedByBlue ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
        // When mirrored, the per-column offset is measured from the right edge. With width 90,
        // diff 10 and frame width 60, the left edge is at +10 normally and at +(90-10-60)=+20 when
        // mirrored.
        if(frames.transform == Sprite.TRANS_NONE)
          x = positionX - CLGameCanvas.viewport - (width >> 1) + CLImageTracker.units_diff[race][type][col];
        else
          x = positionX - CLGameCanvas.viewport - (width >> 1) + (width - CLImageTracker.units_diff[race][type][col] - frames.getWidth(0, col));
        // Aligns the bottom of each frame to positionY + height. With height 70 and frame height
        // 50, drawing starts 20 px below positionY.
        y = positionY + height - frames.getHeight(0, col); 

        frames.drawSubImage(g, x, y, 0, col);
      }
    }
}
