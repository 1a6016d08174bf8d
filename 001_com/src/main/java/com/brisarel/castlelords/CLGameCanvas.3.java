package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Class implements game canvas and game execution.
 */
public class CLGameCanvas extends XClass
{
	public static GameObjects	gameObjects;
	public static int			viewport					= 0;
	private AIComputer			computer;
	private int					bossHP						= 100;

	static ImLoader				blueStronghold, redStronghold;
	static int					strongholdFrames[]			= new int[2];
	public static int			gameMode					= 0;

	private static int			result						= 0;
	static int					ticks_till_step				= 0;
	byte						victory_state;
	byte						castleToDestroy;
	byte						castleToDestroyLevel;
	static final int			destroySteps[][];
	short						destroyClipY;
	ImLoader					explosionAnimation;
	byte						explosionAnimationFrameCount;
	byte						explosionFrameIdxS[];
	short						explosionYs[];
	short						explosionX					= 25;
	short						encampExplosionXs[];
	byte						burnDisplayOrder[][];
	short						burnDisplayX[][];
	short						burnDisplayY[][];
	byte						burnFrameIdx[];
	Boss						bossToKill;
	int							flame_idx, timInd, offs;

	public void drawStrongholds( Graphics g )
	{
		if( gameMode != 4 || victory_state != 2 )
		{
			if( blueStronghold != null )
			{
				if( gameMode == 4 && victory_state == 1 )
				{
					// Both the graphics clip and the loader's master clip are set, so only rows
					// from destroyClipY down are drawn.
					g.setClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
					ImLoader.setMasterClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
				}
				// The transform is set on every draw because the static loader keeps whatever
				// transform was last assigned.
				blueStronghold.transform = 0;
				blueStronghold.drawSubImage( g, -1 * viewport, 213 - blueStronghold.getHeight(), 0, strongholdFrames[0] );
				if( gameObjects.blueWarlord.castleLevel == 2 )
					CLImageTracker.tower_top.draw( g, -1 * viewport, 213 - blueStronghold.getHeight() - CLImageTracker.tower_top.getHeight(),
							Graphics.TOP | Graphics.LEFT );
				// Flames show once castle power drops below a quarter of its level's maximum. For
				// example, a maximum of 400 shows flames below 100.
				if( gameObjects.blueWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.blueWarlord.castleLevel] >> 2 )
					CLImageTracker.flames.drawSubImage( g, -1 * viewport - CLImageTracker.flame_offset, 213 - CLImageTracker.flames.getHeight(), 0,
							( flame_idx & 7 ) >> 1 );
				// A stronghold frame advances only when it is not 0 and the step tick has come
				// round. Once back at 0, the stronghold stays at 0.
				if( strongholdFrames[0] != 0 )
				{
					if( ticks_till_step == 0 )
						nextStrongHoldFrame( 0 );
				}
			}

			if( redStronghold != null )
			{
				if( gameMode == 4 && victory_state == 1 )
				{
					g.setClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
					ImLoader.setMasterClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
				}
				redStronghold.transform = 0x2;
				// The red stronghold is anchored to the right end of the 720-pixel field and drawn
				// with transform 2, unlike the blue one.
				redStronghold.drawSubImage( g, 720 - viewport - redStronghold.getWidth(), 213 - redStronghold.getHeight(), 0, strongholdFrames[1] );
				if( gameObjects.redWarlord.castleLevel == 2 )
					CLImageTracker.tower_top.drawRegion( g, 0, 0, CLImageTracker.tower_top.getWidth(), CLImageTracker.tower_top.getHeight(), 0x2,
							720 - viewport - CLImageTracker.tower_top.getWidth(),
							213 - redStronghold.getHeight() - CLImageTracker.tower_top.getHeight(), Graphics.TOP | Graphics.LEFT );
				if( gameObjects.redWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] >> 2 )
					CLImageTracker.flames.drawSubImage( g, 720 - viewport - CLImageTracker.flames.getWidth() + CLImageTracker.flame_offset,
							213 - CLImageTracker.flames.getHeight(), 0, ( flame_idx & 7 ) >> 1 );
				if( strongholdFrames[1] != 0 )
				{
					if( ticks_till_step == 0 )
						nextStrongHoldFrame( 1 );
				}
			}
			flame_idx++;
		}
		// The master clip is reset on every call, so a destroy clip set above never carries over
		// to later drawing.
		ImLoader.setMasterClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );

		if( gameMode == 4 )
		{
			if( victory_state == 2 && bossToKill == null )
			{
				int y = CLImageTracker.castleDestroyed[castleToDestroyLevel][0].getHeight();
				y = 213 - y;
				// Ruins and their flames stand on the line at y 213 and are clipped there.
				g.setClip( 0, 0, XCanvas.WIDTH, 213 );
				for( int i = 0; i < burnDisplayOrder[castleToDestroyLevel].length; i++ )
				{
					byte type = burnDisplayOrder[castleToDestroyLevel][i];

					if( castleToDestroy == 1 )
					{
						// The mirrored castle measures x from the right edge and then subtracts
						// the image width, so each piece's right edge sits at the mirrored offset.
						int x = XCanvas.WIDTH - burnDisplayX[castleToDestroyLevel][i];
						if( type == 0 )
							x -= CLImageTracker.flames.getWidth();
						else
							x -= CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1].getWidth();

						if( type == 0 )
							CLImageTracker.flames.drawSubImage( g, x, y + burnDisplayY[castleToDestroyLevel][i], 0, burnFrameIdx[i] );
						else
						{
							Im ruinImage = CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1];
							ruinImage.drawRegion( g, 0, 0, ruinImage.getWidth(), ruinImage.getHeight(), 2, x, y + burnDisplayY[castleToDestroyLevel][i],
									Graphics.TOP | Graphics.LEFT );
						}
					}
					else
					{
						int x = burnDisplayX[castleToDestroyLevel][i];
						if( type == 0 )
							CLImageTracker.flames.drawSubImage( g, x, y + burnDisplayY[castleToDestroyLevel][i], 0, burnFrameIdx[i] );
						else
							CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1].draw( g, x, y + burnDisplayY[castleToDestroyLevel][i],
									Graphics.TOP | Graphics.LEFT );
					}
				}

				g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
			}

			if( bossToKill == null || bossToKill.bossType != 2 )
				if( victory_state == 1 || victory_state == 2 )
				{
					g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
					if( castleToDestroyLevel > 0 )
					{
						for( int i = 0; i < 2; i++ )
						{
							// -100 marks an explosion slot with nothing to draw.
							if( explosionYs[i] != -100 )
								explosionAnimation.drawSubImage( g, explosionX,
										explosionYs[i] - ( explosionAnimation.getHeight( 0, explosionFrameIdxS[i] ) >> 1 ), 0, explosionFrameIdxS[i] );
						}
						// Castles above level 0 use only the two stacked explosions, so the
						// encampment explosions below are skipped.
						return;
					}
					if( explosionYs[0] != -100 )
						for( int i = 0; i < encampExplosionXs.length; i++ )
						{
							// draw explosions to animate encampment destruction
							if( result == 1 )
								explosionX = ( short )( XCanvas.WIDTH - encampExplosionXs[i] - 88 );
							else
								explosionX = encampExplosionXs[i];
							// Each encampment explosion starts one frame behind the previous one.
							// Frame indexes below zero or past the frame count are skipped, so an
							// explosion only appears while its own frame is in range.
							int frame_idx = explosionFrameIdxS[0] + i;
							if( frame_idx >= 0 && frame_idx < explosionAnimationFrameCount )
								explosionAnimation.drawSubImage( g, explosionX,
										explosionYs[0] + destroySteps[0][i] - ( explosionAnimation.getHeight() >> 1 ), 0, frame_idx );
						}
				}
		}
	}

	public void drawBackgrounds( Graphics g )
	{

		g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
		if( CLImageTracker.background != null )
		{
			// The background repeats as a normal copy followed by a mirrored copy. For example,
			// viewport 300 puts the mirrored copy at -60 and the next normal copy at 180.
			if( viewport <= 240 )
			{
				CLImageTracker.background.draw( g, 0 - viewport, 0, Graphics.TOP | Graphics.LEFT );
				CLImageTracker.background
						.drawRegion( g, 0, 0, CLImageTracker.background.getWidth(), CLImageTracker.background.getHeight(), 2, XCanvas.WIDTH - viewport, 0,
								Graphics.TOP | Graphics.LEFT );
			}
			if( viewport > 240 )
			{
				CLImageTracker.background
						.drawRegion( g, 0, 0, CLImageTracker.background.getWidth(), CLImageTracker.background.getHeight(), 2, XCanvas.WIDTH - viewport, 0,
								Graphics.TOP | Graphics.LEFT );
				CLImageTracker.background.draw( g, 2 * XCanvas.WIDTH - viewport, 0, Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	public void drawRaceInfo( Graphics g )
	{
		switch( gameObjects.blueWarlord.race )
		{
			case 0:
			{
				draw2String( CLLocales.getString( "BARBARIANS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case 1:
			{
				draw2String( CLLocales.getString( "ORCS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case 2:
			{
				draw2String( CLLocales.getString( "UNDEAD" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case 3:
			{
				draw2String( CLLocales.getString( "DEMONS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
		}
		draw2String( "[" + gameObjects.blueWarlord.wizardry + "/" + gameObjects.blueWarlord.ability + "]", 2, 40, Graphics.TOP | Graphics.LEFT, g );

		switch( gameObjects.redWarlord.race )
		{
			case 0:
			{
				draw2String( CLLocales.getString( "BARBARIANS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case 1:
			{
				draw2String( CLLocales.getString( "ORCS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case 2:
			{
				draw2String( CLLocales.getString( "UNDEAD" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case 3:
			{
				draw2String( CLLocales.getString( "DEMONS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
		}
		draw2String( "[" + gameObjects.redWarlord.wizardry + "/" + gameObjects.redWarlord.ability + "]", 238, 40, Graphics.TOP | Graphics.RIGHT, g );
		draw2String( "[" + computer.actualUnitsStrategy + "," + computer.actualBuildStrategy + "," + computer.actualMagicStrategy + "]", 238, 75,
				Graphics.TOP | Graphics.RIGHT, g );
	}

	private void drawAbilityFrame( int x, int y )
	{
		timInd++;
		if( timInd > 500 )
			timInd = 0;
		// offs alternates between 0 and 2 every 10 calls. That swaps which positions get dots, so
		// the dotted border appears to move.
		if( timInd % 10 == 0 )
		{
			offs += 2;
			offs = offs % 4;
		}
		g.setColor( 0xC0 << 16 | 0xFF << 8 | 0x00 );
		for( int i = 1; i < 16; i++ )
		{
			if( ( i + offs ) % 4 == 0 )
			{
				g.drawRect( x + i, y, 1, 1 );
				g.drawRect( x + i, y + 15, 1, 1 );
			}
			if( ( i + offs ) % 4 == 2 )
			{
				g.drawRect( x, y + i, 1, 1 );
				g.drawRect( x + 15, y + i, 1, 1 );
			}
		}
	}

	public void drawAbilityIcons( Graphics g, Person w )
	{
		if( w == null )
			return;
		// Icons are spaced at 5/4 of the icon width. The first three go in the top row and the
		// rest in a second row one spacing lower. Red icons are laid out leftward from x 240.
		int size = CLImageTracker.abilities.getWidth() * 5 / 4;
		int y = getMenuY() + 2, p = 0;
		if( ( ( GameObject )w ).ownedByBlue )
		{
			for( int i = 0; i < 25; i++ )
			{
				if( w.abil( i ) )
				{
					if( p <= 2 )
					{
						CLImageTracker.abilities.drawSubImage( g, 4 + p * size, y, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 4 + p * size, y );
					}
					else
					{
						CLImageTracker.abilities.drawSubImage( g, ( p - 3 ) * size, y + size, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( ( p - 3 ) * size, y + size );
					}
					p++;
				}
			}
		}
		else
		{
			p = 0;
			for( int i = 0; i < 25; i++ )
			{
				if( w.abil( i ) )
				{
					if( p <= 2 )
					{
						CLImageTracker.abilities.drawSubImage( g, 240 - ( p + 1 ) * size, y, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 240 - ( p + 1 ) * size, y );
					}
					else
					{
						CLImageTracker.abilities.drawSubImage( g, 240 - ( p - 2 ) * size, y + size, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 240 - ( p - 2 ) * size, y + size );
					}
					p++;
				}
			}
		}
	}

	public void drawAllVisibleObjects( Graphics g )
	{
		Im upgradeStars;
		int upgradeWidth, upgradeHeight;

		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 216, 240, 4 );

		CLImageTracker.heading.draw( g, 20, 240, Graphics.TOP | Graphics.LEFT );
		// A person on the spike, when present, replaces the archer in the ability display.
		if( gameObjects.blueWarlord.personOnSpike != null )
			drawAbilityIcons( g, gameObjects.blueWarlord.personOnSpike );
		else
			drawAbilityIcons( g, gameObjects.blueWarlord.archer );

		if( gameObjects.redWarlord.personOnSpike != null )
			drawAbilityIcons( g, gameObjects.redWarlord.personOnSpike );
		else
			drawAbilityIcons( g, gameObjects.redWarlord.archer );
		GameObject temp;
		//
		// Draw health point's bars:
		int blackLength = 0, greenLength = 0, yellowLength = 0, redLength = 0, x, y, i;

		int maxUnitHP = 0;

		upgradeStars = CLImageTracker.upgradeStars;
		upgradeWidth = upgradeStars.getWidth() + 1;
		upgradeHeight = upgradeStars.getHeight() + 1;
		int starWidth = upgradeWidth / 5;
		 
		int hpLenght = upgradeWidth - 3 ;
		
		int posIdx = 0;
		int hpValue = 0;
		
		for( i = 0; i < gameObjects.getLiveObjects().size(); i++ )
		{
			temp = ( GameObject )( gameObjects.getLiveObjects().elementAt( i ) );
			// Minimap: dividing positionX by 12 maps the 720-wide field onto 60 cells of 4 pixels,
			// which fill the 240-pixel strip cleared at y 216. For example, positionX 600 gives
			// cell 50, drawn at x 200.
			posIdx = ( int )temp.positionX / 12;
			if( temp instanceof Person )
			{
				if( temp.ownedByBlue )
					g.setColor( 0x208AFF );
				else
					g.setColor( 0xF50100 );
				g.fillRect( posIdx * 4, 216, 4, 4 );
			}
			// An object is drawn if any part of its width overlaps the 240-pixel view. An object
			// outside the view is not drawn, but on a step tick it still advances its frame if it
			// has moved, unless it is an archer.
			if( temp.getPositionX() + temp.width() / 2 > viewport && temp.getPositionX() - temp.width() / 2 < viewport + 240 )
			{
				( ( Sprite )temp ).setRefPixelPosition( ( int )temp.positionX - viewport, ( int )temp.positionY );
				temp.paintSprite( g, false );
				hpValue = 0;
				if( temp instanceof Person )
				{
					if( temp.ownedByBlue )
						hpValue = gameObjects.blueWarlord.getUnitHP( ( ( Person )temp ).type );
					else
						hpValue = gameObjects.redWarlord.getUnitHP( ( ( Person )temp ).type );
					if( temp instanceof Boss )
					{
						hpValue = Boss.HP[( ( Boss )temp ).bossType];
						bossHP = hpValue;
					}
					if( ( ( Person )temp ).diseasetime > 0 )
						g.setColor( 0xFF0000 );
					if( ( ( Person )temp ).bloodtime > 0 )
						g.setColor( 0x00FF00 );
					maxUnitHP = ( ( ( Person )temp ).maxHitPoints + ( ( Person )temp ).maxMagicHitPoints );
					// Bar lengths are scaled to hpLenght. For example, hpLenght 20 with 30 of 60
					// hit points gives 10. Green is capped at hpLenght. Yellow is drawn after the
					// green part.
					greenLength = ( ( Person )temp ).hitPoints * hpLenght / maxUnitHP;
					yellowLength = ( ( Person )temp ).magicHitPoints * hpLenght / maxUnitHP;
					// draw regular HP bars
					if( greenLength > ( hpLenght ) )
						greenLength = hpLenght;
					g.setColor( 0x000000 );
					blackLength = upgradeWidth;
					if( temp instanceof Archer )
					{
						x = ( ( Archer )temp ).healthX - blackLength / 2 - viewport;
						y = ( ( Archer )temp ).healthY;
					}
					else
					{
						x = temp.positionX - blackLength / 2 - viewport;
						y = temp.positionY - 3;
					}
					
					// draw black line behind sublines
					g.fillRect( x - 1, y - 1, blackLength, 4 );
					// draw sublines
					// green and red
					if( !temp.ownedByBlue )
					{
						g.setColor( 0xF50100 );
						g.drawLine( x, y, x + greenLength, y );
						g.setColor( 0xAE0C0A );
						g.drawLine( x, y + 1, x + greenLength, y + 1 );
					}
					else
					{
						g.setColor( 0x208AFF );
						g.drawLine( x, y, x + greenLength, y );
						g.setColor( 0x006CE3 );
						g.drawLine( x, y + 1, x + greenLength, y + 1 );
					}
					// yellow
					if( yellowLength > 0 )
					{
						g.setColor( 200, 200, 0 );
						g.drawLine( x + greenLength, y, x + greenLength + yellowLength, y );
						g.setColor( 65, 65, 0 );
						g.drawLine( x + greenLength, y + 1, x + greenLength + yellowLength, y + 1 );
					}
					// draw upgrade stars
					if( !( temp instanceof Wall ) && !( temp instanceof Boss ) )
					{
						g.setColor( 0x1E3337 );
						y += 2;
						x -= 1;
						g.fillRect( x, y, upgradeWidth, upgradeHeight );
						g.setColor( 0x000000 );
						g.drawRect( x, y, upgradeWidth - 1, upgradeHeight - 1 );
						x += 1;
						// starWidth is a fifth of the star strip, so clipping to starWidth * level
						// shows one star per level.
						g.setClip( x, y, starWidth * temp.level, upgradeHeight );
						upgradeStars.draw( g, x, y, Graphics.TOP | Graphics.LEFT );
						// The full clip is restored so later objects are not cut to the star
						// strip.
						g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
					}
					// display upgrade animation
					if( ( ( Person )temp ).upgradeFrameIdx >= 0 )
					{
						if( temp instanceof Archer )
						{
							x = ( ( Archer )temp ).healthX - viewport;
							y = ( ( Archer )temp ).healthY;
						}
						else
						{
							x = ( ( Person )temp ).positionX - viewport;
							y = ( ( Person )temp ).positionY + ( ( Person )temp ).height();
						}
						CLImageTracker.upgradeAnim.drawSubImage( g, x - CLImageTracker.upgradeAnim.getWidth() / 2,
								y - CLImageTracker.upgradeAnim.getHeight(), 0, ( ( Person )temp ).upgradeFrameIdx );
					}
				}
			}
			else
				if( ticks_till_step == 0 )
					if( temp instanceof Archer )
					;
					else
						if( temp.moved )
							temp.nextFrame();
		}
		// These effects run after every object has been drawn.
		runHandOf();
		runDisenchant();
		runArmaggedon();
	}

	public static void removeAllLiveObjects()
	{
		// Spike references are cleared together with the live list.
		gameObjects.blueWarlord.personOnSpike = null;
		gameObjects.redWarlord.personOnSpike = null;
		// remove from the end so that no element is skipped
		for( int i = gameObjects.getLiveObjects().size() - 1; i >= 0; i-- )
			gameObjects.getLiveObjects().removeElementAt( i );
	}

}
