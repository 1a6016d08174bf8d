package com.brisarel.castlelords;

import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

/*
 * Mission scene scripting, player and AI actions such as casting spells,
 * building, upgrading and adding units, and the message display.
 */
public class CLGameCanvas extends XClass {
	
	// Service fields
	public static GameObjects gameObjects;	
	private CLImageTracker imageTracker;
	
	// Message fields
	private StringBuffer message;
	private byte[][] message_bytes;
	private int messageDelay;		
	
	private int gamePhase = 1;

	public static int playerGameEvent = 0;
	
	private static boolean isAlive = true;
	private boolean isActiveKeyboard = true;
	private boolean isObjectsActive = false;

	private int timeDelay = 10;
	private int automaticCycles = 0;
	private int currentCharacter = 0;
	
	static ImLoader blueStronghold;
	static ImLoader redStronghold;
	public int resourceRightBorder = 672;
	public int resourceLeftBorder = 24;
	public int status = 0;
	public static final Random random = new Random();
	
	IngameMenu right_menu;
	private boolean castleImmortal;	
	
	/**
	 * Scripted steps for mission 19, driven by gamePhase. Odd phases show a message through
	 * redrawInfo and fix the menu commands; the even phases after them hand control back and wait
	 * for a given playerGameEvent. The blocks are tested in ascending order within one call, so a
	 * phase raised in one block is handled by the next block in the same frame.
	 */
	protected void redrawSceneMission19(Graphics g) {		
		if(gamePhase == 1) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					0,
			});
		}
		
		if(gamePhase == 2) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			// Event 170 also turns castle immortality on, and it stays on until phase 19.
			if(playerGameEvent == 170) {
				gamePhase++;
				castleImmortal = true;
			}			
		}
		
		if(gamePhase == 3) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
		}
		
		// Passes straight to phase 5, whose message is drawn in this same call.
		if(gamePhase == 4) {
			gamePhase++;
		}
		
		if(gamePhase == 5) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		// automaticCycles is zeroed on every frame of this phase, so the rider count in phase 8
		// starts from zero.
		if(gamePhase == 6) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == 171) {
				gamePhase++;
			}
			// Reset automatic cycles
			automaticCycles = 0;
		}
		
		if(gamePhase == 7) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					0,
					1,
					3,
			});
		}
		
		if(gamePhase == 8) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			// The event is cleared after it is counted so that one event is not added again on
			// later frames.
			if(playerGameEvent == 17) {
				System.out.println("Built rider " + gameObjects.blueWarlord.unitsCounts[1]);				
				// This adds the whole current unitsCounts[1], not one per event. Counts of 1 and
				// then 2 already reach the threshold of 3.
				automaticCycles += gameObjects.blueWarlord.unitsCounts[1];
				if(automaticCycles >= 3) {
					gamePhase++;
				}
				// Reset event
				playerGameEvent = 0;				
			}			
		}		
		
		if(gamePhase == 9) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);			
		}

		if(gamePhase == 10) {
			gamePhase++;
		}
		
		if(gamePhase == 11) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 12) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == 171) {
				gamePhase++;
			}			
		}
		
		if(gamePhase == 13) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 14) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == 171) {
				gamePhase++;
			}			
		}

		if(gamePhase == 15) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}		

		if(gamePhase == 16) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == 171) {
				gamePhase++;
			}			
		}
		
		if(gamePhase == 17) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 18) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == 171) {
				gamePhase++;
			}			
		}

		if(gamePhase == 19) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			// Cleared here so the reset below stops in this same call.
			castleImmortal = false;
		}
		
		// Make castle immortal
		if(castleImmortal) {
			gameObjects.redWarlord.castlePower = 500;
		}
	}
	
	/**
	 * Scripted steps for mission 20. Immortality is applied before the phase blocks, so phase 7
	 * can clear it and zero the castle without being overridden in the same call.
	 */
	protected void redrawSceneMission20(Graphics g) {
		// Make castle immortal
		if(castleImmortal) {
			gameObjects.redWarlord.castlePower = 500;
		}		
		// Display message
		if(gamePhase == 1) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			IngameMenu.fixedCommands(new byte[]{
					1,
					0,
			});
		}
		if(gamePhase == 2) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			// Create new objects
			if(gameObjects.blueWarlord.unitsCounts[1] < 5) {
				Knight k = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race], 
						213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, true, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				
				gameObjects.blueWarlord.spells = new int[]{23};
				gameObjects.blueWarlord.mana = 1500;
				gameObjects.blueWarlord.intelligence = 2;
				castleImmortal = true;				
			}
			
			// Go to the next
			if(playerGameEvent == 120) {
				gamePhase++;
			}
			
		}
		// Display message
		if(gamePhase == 3) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			// Set on every frame of phase 3, so the countdown in phase 4 always starts from 40.
			automaticCycles = 40;			
		}
		if(gamePhase == 4) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			automaticCycles--;
			if(automaticCycles < 1) {
				for(int i = 0; i < 5; i++) {
					gameObjects.blueWarlord.getClass();
				}
			}
			
			// Create new objects
			if(gameObjects.redWarlord.unitsCounts[1] < 5) {
				Knight k = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race],
				     				  213 - Piker.HEIGHT[gameObjects.redWarlord.race],
				     				  10, 6, true, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				k = new Knight(708 + Piker.WIDTH[gameObjects.redWarlord.race], 
					     		  213 - Piker.HEIGHT[gameObjects.redWarlord.race],
					     		  10, 6, false, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				// Make castle immortal				
				castleImmortal = true;				
			}
			
			// Reset on every frame, so spell 13 stays castable with full mana while this phase
			// lasts.
			gameObjects.blueWarlord.spells = new int[]{13};		
			gameObjects.blueWarlord.mana = 1500;
			right_menu.fillMenu((byte) 1);
			
			// Go to the next
			if(playerGameEvent == 120) {
				gamePhase++;
			}
			
		}
		// Display message
		if(gamePhase == 5) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			// Phase 6 counts this down and moves to phase 7 after about 100 frames.
			automaticCycles = 100;			
		}		
		
		if(gamePhase == 6) {
			automaticCycles--;
			if(automaticCycles < 1) {
				gamePhase++;
			}
			isActiveKeyboard = true;
			isObjectsActive = true;
		}
		
		// Finish little scene
		if(gamePhase == 7) {
			castleImmortal = false;
			// Stays at 0 on every later frame, because immortality was cleared first.
			gameObjects.redWarlord.castlePower = 0;
		}		
	}
	
	protected void redrawSceneMission(Graphics g, int mission) {
		// Display message
		if(gamePhase == 1) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			automaticCycles = 300; 			
		}
	}	
	
	/**
	 * isAlive is static, so this is shared by all instances.
	 */
	public void setAlive(boolean b) {
		isAlive = b;
	}
	
	public int getTimeDelay() {
		return timeDelay;
	}
	
	public void setTimeDelay(int delay) {
		this.timeDelay = delay;
	}
	
	/**
	 * The player pays BUILDINGS_PRICES[1][4] stones before the spell is added, at level
	 * intelligence - 1. A non-player call returns true and does nothing.
	 */
	public boolean castleDefence(boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {
			if(gameObjects.playerW.stones >= GameObjects.BUILDINGS_PRICES[1][4]) {
				gameObjects.playerW.stones -= GameObjects.BUILDINGS_PRICES[1][4];
				result = true;
				// Create the proper spell
				gameObjects.addSpell(new Spell(
						1, 
						gameObjects.playerW == gameObjects.blueWarlord,
						gameObjects.playerW.intelligence - 1,
						gameObjects,
						WarlordsCastles.imageTracker));
				playerGameEvent = 36;
			} else {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			}			
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Commands 11, 12, 13 and 15 map to products 0 to 3 of category 0. Command 13 always orders
	 * one unit whatever num is. Any other command, or a non-player call, returns false, and for
	 * the player the no-resources message is shown.
	 */
	public boolean addUnit(int command, boolean ownedByPlayer, int num) {
		boolean result = false;
		// Check for player's resources
		if(ownedByPlayer) {
			switch(command) {
			case 11 : result = gameObjects.playerW.addProduct((byte) 0, (byte) 0, num); break;
			case 12 : result = gameObjects.playerW.addProduct((byte) 0, (byte) 1, num); break;
			case 13 : result = gameObjects.playerW.addProduct((byte) 0, (byte) 2, 1); break;
			case 15 : result = gameObjects.playerW.addProduct((byte) 0, (byte) 3, num); break;
			}
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			} else {
				playerGameEvent = command;
			}
		}
		return result;
	}
	
	// Drops a resource at a random x between the borders, with the given chance
	public boolean addResource(int chance) {		
		// With the default borders, x is offset from 24 by random(648). It is drawn even when the
		// chance fails. y is fixed at 73.
		int x = random(resourceRightBorder - resourceLeftBorder) + resourceLeftBorder;
		int y = 73;
		if(GameObject.getChance(chance)) {
			gameObjects.addLiveObject(new Resource(x, y, gameObjects, imageTracker));
			return true;
		}
		return false;
	}
	
	// Adds a cannon to the offensive pool
	public boolean addCannon(boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {		
			// Check for player's resources
			result = gameObjects.playerW.addProduct((byte) 0, (byte) 4, 1);
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			} else {
				playerGameEvent = 14;				
				// The unit count is raised here, on top of what addProduct does.
				gameObjects.playerW.unitsCounts[4]++;
			}
		}
		return result;
	}	
	
	/**
	 * Casts a spell for the player or the AI. Intelligence below 1 is rejected first because
	 * intelligence - 1 is used as the spell level and to index ALL_SPELLS_CHAR.
	 */
	public boolean addSpell(int type, boolean ownedByPlayer) {
		int actual_damage = 0;
		if(ownedByPlayer) {
			if(gameObjects.playerW.intelligence < 1) {
				return false;
			}
		} else {
			if(gameObjects.enemyW.intelligence < 1) {
				return false;
			}
		}
		Warlord actualWarlord = ownedByPlayer ? gameObjects.playerW : gameObjects.enemyW;
		int price = actualWarlord.getSpellPriceByType(type);
		if(ownedByPlayer) {
			// While the opponent holds enchantment type 10, only type 1 can be cast. Only the
			// player gets a message; the AI fails silently.
			if(gameObjects.enemyW.hasEnchantmentType(10)) {
				if(type == 1) {
					// Type 1 still works	
				} else {
					addMessage(CLLocales.getString("MESSAGE_NO_SPELL"));
					return false;
				}
			}
			if(gameObjects.playerW.mana >= price) {				
				if(gameObjects.playerW.hasAbility(32)) {
					if(type != 1) {
						// Check the success chance
						if(GameObject.getChance(Warlord.getPowermageChance(gameObjects.playerW.level - 1))) {
							int arm_division = GameObjects.ALL_SPELLS_CHAR[(gameObjects.playerW.intelligence - 1)*24 + 2][GameObjects.TARGETS_POINTER];
							// Integer percentage of the table value. For example, 40 at 50% gives
							// 20 per unit, 100 to type 5 units, and 100 to the castle.
							int powermageArmDamage = arm_division*Warlord.POWERMAGE_ARM_PERCENTAGE/100;
							gameObjects.addSpell(new Spell(
									type, 
									gameObjects.playerW == gameObjects.blueWarlord,
									gameObjects.playerW.intelligence - 1,
									gameObjects,
									imageTracker));
							// Damage the castle directly
							gameObjects.enemyW.castlePower -= 5*powermageArmDamage;
							gameObjects.addFlyingText("-" + (5*powermageArmDamage), 
									10, 708, 113, 1);
							// Damage every enemy unit
							for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
								 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
								 // A unit is hostile to the player when its blue ownership differs
								 // from whether the player is blue.
								 if( temp instanceof Person && 
									(temp.isOwnedByBlue() != (gameObjects.playerW == gameObjects.blueWarlord))) {
									 // Type 5 units take 5 times the damage
									 actual_damage = (temp.type == 5) ? 5*powermageArmDamage : powermageArmDamage;
									 ((Person)temp).subHitPoints(actual_damage);
									 gameObjects.addFlyingText("-" + actual_damage, 10, 
											 ((Person)temp).getPositionX(), ((Person)temp).getPositionY() - 5, 1);
								 }
							}
						} else {
							addMessage(CLLocales.getString("MESSAGE_SPELL_FAILED"));
						}						
					} else {
						// Just cast the spell
						gameObjects.addSpell(new Spell(
								type, 
								gameObjects.playerW == gameObjects.blueWarlord,
								gameObjects.playerW.intelligence - 1,
								gameObjects,
								imageTracker));						
					}
				} else {
					// Just cast the spell
					gameObjects.addSpell(new Spell(
							type, 
							gameObjects.playerW == gameObjects.blueWarlord,
							gameObjects.playerW.intelligence - 1,
							gameObjects,
							imageTracker));
				}
				// Ability 8 refunds price/6 as stone and again as gold, so a price of 60 returns
				// 10 of each. Ability 16 adds a type 0 unit.
				gameObjects.playerW.mana -= price;	
				if(gameObjects.playerW.hasAbility(8)) {
					gameObjects.playerW.addStone(price/6);
					gameObjects.playerW.addGold(price/6);
				}
				if(gameObjects.playerW.hasAbility(16)) {
					gameObjects.playerW.createUnit(0, true);
				}				
				// Mission scripts compare playerGameEvent against 120 + type.
				playerGameEvent = 120 + type;				
				return true;
			}			
			else {
				addMessage(CLLocales.getString("MESSAGE_NO_MANA"));
			}
		}
		else {
			if(gameObjects.playerW.hasEnchantmentType(10)) {
				if(type == 1) {
					// Type 1 still works	
				} else {
					return false;
				}
			}
			if(gameObjects.enemyW.mana >= price) {
				if(gameObjects.enemyW.hasAbility(32)) {
					if(type != 1) {
						// Check the success chance
						if(GameObject.getChance(Warlord.getPowermageChance(gameObjects.enemyW.level - 1))) {
							int arm_division = GameObjects.ALL_SPELLS_CHAR[(gameObjects.enemyW.intelligence - 1)*24 + 2][GameObjects.TARGETS_POINTER];
							int powermageArmDamage = arm_division*Warlord.POWERMAGE_ARM_PERCENTAGE/100;
							gameObjects.addSpell(new Spell(
									type, 
									gameObjects.enemyW == gameObjects.blueWarlord, 
									gameObjects.enemyW.intelligence - 1,
									gameObjects,
									imageTracker));
							// Damage the castle directly
							gameObjects.playerW.castlePower -= 5*powermageArmDamage;
							gameObjects.addFlyingText("-" + (5*powermageArmDamage), 
									10, 12, 113, 1);
							// Damage every unit of the player
							for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
								 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
								 if( temp instanceof Person && 
									(temp.isOwnedByBlue() == (gameObjects.playerW == gameObjects.blueWarlord))) {
									 // Type 5 units take 5 times the damage
									 actual_damage = (temp.type == 5) ? 5*powermageArmDamage : powermageArmDamage;
									 ((Person)temp).subHitPoints(actual_damage);
									 gameObjects.addFlyingText("-" + actual_damage, 10, 
											 ((Person)temp).getPositionX(), ((Person)temp).getPositionY() - 5, 1);
								 }
							}
						}							
					} else {
						// Just cast the spell
						gameObjects.addSpell(new Spell(
								type, 
								gameObjects.enemyW == gameObjects.blueWarlord, 
								gameObjects.enemyW.intelligence - 1,
								gameObjects,
								imageTracker));						
					}
				} else {
					// Just cast the spell
					gameObjects.addSpell(new Spell(
							type, 
							gameObjects.enemyW == gameObjects.blueWarlord, 
							gameObjects.enemyW.intelligence - 1,
							gameObjects,
							imageTracker));
				}
				gameObjects.enemyW.mana -= price;
				if(gameObjects.enemyW.hasAbility(8)) {
					gameObjects.enemyW.addStone(price/6);
					gameObjects.enemyW.addGold(price/6);
				}
				if(gameObjects.enemyW.hasAbility(16)) {
					gameObjects.enemyW.createUnit(0, true);
				}				
				return true;
			}
		}
		return false;
	}
	
	public boolean addBuilding(int type, boolean ownedByPlayer) {
		boolean result = true;
		if(ownedByPlayer) {
			if(type == 5) {
				// A type 5 building is refused while one exists, one is in production,
				// canBuildWall is false, or the enemy has besiegers. The no-resources message is
				// shown in that case too.
				if((gameObjects.playerW.unitsCounts[5] > 0) ||
						(gameObjects.playerW.isInProduction((byte) 2, (byte) 3)) ||
						!gameObjects.playerW.canBuildWall ||
						(gameObjects.enemyW.besiegers > 0)			
				) {
					result = false;
				}				
			}
			if(result) {
				result = gameObjects.playerW.addProduct((byte) 2, (byte) type, 1);			
			}			
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));				
			} else {
				if(type == 5) {
					playerGameEvent = 34;
				}
			}
			return result;
		} else {
			return false;
		}		
	}
	
	// Upgrades a castle and re-sets its stronghold instance for rendering
	public boolean upgradeCastle(boolean ownedByPlayer) {
		if(ownedByPlayer) {
			// The castle level is capped at 2. Each upgrade adds new level × 500 power, so 0→1
			// adds 500 and 1→2 adds 1000. Rebuilding the stronghold picks the image for the new
			// level.
			if(gameObjects.blueWarlord.castleLevel < 2) {
				if((gameObjects.blueWarlord.money >= GameObjects.BUILDINGS_PRICES[0][6]) &&
					gameObjects.blueWarlord.stones >= GameObjects.BUILDINGS_PRICES[1][6]) {
					gameObjects.blueWarlord.castleLevel++;
					gameObjects.blueWarlord.castlePower += gameObjects.blueWarlord.castleLevel*500;
					gameObjects.blueWarlord.money -= GameObjects.BUILDINGS_PRICES[0][6];
					gameObjects.blueWarlord.stones -= GameObjects.BUILDINGS_PRICES[1][6];
					blueStronghold = setupStronghold(gameObjects.blueWarlord.castleLevel);
					addMessage(CLLocales.getString("PROTECTOR") + ": " + 
							CLLocales.getString("MESSAGE_CASTLE_UPGRADED"));
					playerGameEvent = 5;
					return true;
				} else {
					addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
					return false;
				}
			} else {
				// At the cap the call returns true with a message, and nothing is charged.
				addMessage(CLLocales.getString("PROTECTOR") + ": " + 
						CLLocales.getString("MESSAGE_CASTLE_DONE"));
				return true;
			}
		} else {
			if((gameObjects.redWarlord.money >= GameObjects.BUILDINGS_PRICES[0][6]) &&
				(gameObjects.redWarlord.stones >= GameObjects.BUILDINGS_PRICES[1][6]) &&
				(gameObjects.redWarlord.castleLevel < 2)) {					
				gameObjects.redWarlord.castleLevel++;
				gameObjects.redWarlord.castlePower += gameObjects.redWarlord.castleLevel*500;
				gameObjects.redWarlord.money -= GameObjects.BUILDINGS_PRICES[0][6];
				gameObjects.redWarlord.stones -= GameObjects.BUILDINGS_PRICES[1][6];					
				redStronghold = setupStronghold(gameObjects.redWarlord.castleLevel);
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean upgradeUnit(int type, boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {
			result = gameObjects.playerW.addProduct((byte) 1, (byte) type, 1);
			if(result) {
				// Types 4 and 5 map to events 45 and 44, not in order. Other types succeed without
				// setting an event.
				switch (type) {
				case 1 : {
					playerGameEvent = 41;
					break;
				}
				case 2 : {
					playerGameEvent = 42;
					break;
				}
				case 3 : {
					playerGameEvent = 43;
					break;
				}
				case 4 : {
					playerGameEvent = 45;
					break;
				}
				case 5 : {
					playerGameEvent = 44;
					break;
				}
				}
			} else {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			}
			return result;
		} else {
			result = gameObjects.redWarlord.upgradeUnit(type);
			if(result) {
				return true;
			}
		}
		return false;
	}
	
	public boolean razeWall(boolean ownedByBlue) {
		for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
			 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
			 // Walls are only set to 0 hit points here; they are not removed in this method.
			 if( temp instanceof Wall && temp.isOwnedByBlue() == ownedByBlue) {
				 ((Wall)temp).setHitPoints(0);
			 }
		}
		return true;
	}	
	
	/**
	 * Replaces the shown message, wraps it to the screen width, and restarts messageDelay at 20.
	 */
	public void addMessage(String news) {
		int size = message.capacity();
		if(size > 0) {
			message.delete(0, message.capacity() - 1);
		}
		message.append(news);		
		message_bytes = CLImageTracker.font_small.splitText(GameObjects.convertToByteString(news, false), XCanvas.WIDTH);		
		messageDelay = 20;
	}	
	
	public GameObjects getGameObjects() {
		return gameObjects;
	}
}
