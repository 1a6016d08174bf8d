/*
 * Drives one tick of a unit that walks along a single lane toward the enemy castle, with blue
 * moving right and red moving left. doStep first collects any resource the unit touches. It then
 * scans every live object for a same-side blocker ahead or an enemy to fight. Next it checks
 * whether the unit has reached the enemy castle, and only if none of these set the attack-over
 * flag does it advance by a per-frame pixel step. turnDelay paces everything: battle and walking
 * reset it, and the step ends by decrementing it if nothing else changed it.
 */
package com.brisarel.castlelords;

public abstract class Walker extends Person{

	/**
	 * Pixels advanced per animation frame, indexed by getFrameIdx() when walking; the one-entry
	 * default covers only frame index 0.
	 */
	public int[] pixelDiff = new int[1];
	
	/**
	 * Frame index on which a melee or castle blow lands; damage is dealt only when the battle
	 * animation is on this frame, not on every battle tick.
	 */
	byte start_hit_anim_idx = 0;
	
	public Walker(int x, int y, int hp, int pp, boolean owned_by_blue, GameObjects game_objects, CLImageTracker tracker) {
		super(x,y,hp,pp,owned_by_blue,game_objects,tracker);
		
	}
	
	public void doStep() {
		super.doStep();
		// Captured before any branch runs, so the final check can tell whether this step already
		// reset or decremented turnDelay.
		int old_turn_delay = turnDelay;
		// Saving here lets a fight or siege below snap the unit back with restorePositionXY.
		saveOldPositionXY();
		setAttackOver(false);
		moved = true;
		
		// Cleared each tick and set again only while the unit is at the enemy castle below.
		super.besieger = false;
		
		//resource check
		for( int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
			GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);
			
			if( temp instanceof Resource){
				Resource res = (Resource)temp;
				// Only live resources count; collecting one zeroes its hit points, so it is picked
				// up just once.
				if( res.hitPoints > 0){
					//if t.ex. BluePeasant is at the mine
					
					//a, if blue			
					if( ownedByBlue){
						if(collideWith(temp)){
							res.setHitPoints(0);
							// Unknown resource types fall through to default and are credited as
							// gold.
							switch( res.type){
								case GameObjects.GOLD: gameObjects.blueWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, 3);
								break;
								case GameObjects.STONES: gameObjects.blueWarlord.addStone(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("STONES") + "+" + res.powerPoints, 10, 3);
								break;
								case GameObjects.MANA: gameObjects.blueWarlord.addMana(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("MANA") + "+" + res.powerPoints, 10, 3);
								break;
								default: gameObjects.blueWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, 3);
								break;
							}
						}
					}
					else{
						//b, if red
						if(collideWith(temp)){
							res.setHitPoints(0);
							switch( res.type){
								case GameObjects.GOLD: gameObjects.redWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, 4);
								break;
								case GameObjects.STONES: gameObjects.redWarlord.addStone(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("STONES") + "+" + res.powerPoints, 10, 4);
								break;
								case GameObjects.MANA: gameObjects.redWarlord.addMana(res.powerPoints);
									gameObjects.addCenterText( CLLocales.getString("MANA") + "+" + res.powerPoints, 10, 4);
								break;
								default: gameObjects.redWarlord.addGold(res.powerPoints);
									// Only this red default branch clamps money to
									// RESOURCE_CAPS[0] after adding the gold.
									gameObjects.redWarlord.money = gameObjects.redWarlord.money > GameObjects.RESOURCE_CAPS[0] ? GameObjects.RESOURCE_CAPS[0] : gameObjects.redWarlord.money;
									gameObjects.addCenterText( CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, 4);
								break;
							}

						}
					}
				}
			}

			//a common part, if Resource isn't an instance of Person
			if( temp instanceof Person){
				
				if( isOwnedByBlue()){
					//if the same color
					if( temp.isOwnedByBlue()){
						
						//right side Blue
						
						if( getPositionX()+width() > temp.getPositionX() && (getPositionX() + width()) < (temp.getPositionX()+temp.width())){
							
							//only walkers, walls and cannons block the way
							if( temp instanceof Walker || temp instanceof Wall || temp instanceof Cannon){
								//check special behaviour for cannon
								boolean stopMoving = true;
								if( temp instanceof Cannon){
									Cannon tmp = (Cannon)temp;
									// A cannon in STATE_AT_POSITION lets friendly units pass
									// through.
									if( tmp.state == Cannon.STATE_AT_POSITION){
										stopMoving = false;
									}
								}
								if( stopMoving == true){
									// Marking the attack over skips the castle check and the
									// walking step below, and resetting turnDelay makes the unit
									// wait a full turn before trying again.
									setAttackOver(true);
									moved = false;
									setTurnDelay( super.actualTurnDelay);					
								}
							}
						}
					}
					else{
						//if opposite sides (red)
						if( isBattleWith((Person)temp)){
							
							// Enemy archers are neither fought nor block movement in this branch.
							if( ((Person) temp).type == GameObjects.ARCHER){
								//do nothing
							}
							else{
								
							//restore position
							restorePositionXY();
							
							// First contact only switches to the BATTLE sequence; blows are struck
							// from the next tick on, once that animation is running.
							if( actualSequence == BATTLE){
								
								if(turnDelay < 1)
								{ setTurnDelay( super.actualBattleDelay);}
								
								if( getFrameIdx() == start_hit_anim_idx){
								
									// The value from combatTurn is subtracted from the target's
									// hit points and added to its lastDamage.
									int pp = gameObjects.combatTurn(this, (Person)temp);
									((Person) temp).subHitPoints(pp);
									((Person) temp).addLastDamage(pp);
		
									// Bloodlust lasts a number of blows: bloodtime counts down
									// once per blow, and resetBloodlust runs once it has reached
									// zero.
									if( bloodtime > 0){
										bloodtime--;
									}
									else{
										resetBloodlust();
									}
									
									

									// The number shown is the target's lastDamage accumulated
									// since it was last cleared, not just this blow; zero shows
									// MISS above the attacker instead.
									pp = ((Person) temp).lastDamage;
									
									if( pp == 0){
										gameObjects.addFlyingText(CLLocales.getString("MISS"), 10, getPositionX(), getPositionY()-5, 2);
									}
									else{
										
										gameObjects.addFlyingText("-" + pp, 10, ((Person) temp).getPositionX(), ((Person) temp).getPositionY()-5, GameObjects.TEXT_TYPE_DAMAGE);
										
										// No hit animation is added for a target this blow has
										// brought to zero hit points or below.
										if( ((Person) temp).hitPoints > 0) {
											CLGameCanvas.addHitAnim(this, (Person) temp, true);
										}
										
									}
									
									//reset the last damage
									( (Person) temp).setLastDamage(0);
								
								}

								// Counts down the battle delay; the check above refills it once it
								// drops below 1.
								turnDelay--;
								
							}
							else{
								//start the battle animation
								setFrameSequence( sequence[BATTLE]);
								actualSequence = BATTLE;
								turnDelay = super.actualBattleDelay;
							}
							// Set whether the unit is fighting or only starting to, so an engaged
							// unit neither besieges nor walks this tick.
							setAttackOver(true);

						  }
						
						}
					}
					
					
				}
				else{
					//ON THE LEFT SIDE RED
					
					//if the same color (red)
					if( !temp.isOwnedByBlue()){
						
						// Mirrored blocking test for a red unit moving left, using x minus its
						// width. Example: x=200 and width 20, with a friend at 190 and width 30,
						// gives 180 < 190 and 180 > 160, so it stops.
						if( getPositionX() - width() < temp.getPositionX() && (getPositionX() - width()) > (temp.getPositionX() - temp.width())){
							//only walkers, walls and cannons block the way
							if( temp instanceof Walker || temp instanceof Wall || temp instanceof Cannon){
								//check special behaviour for cannon
								boolean stopMoving = true;
								if( temp instanceof Cannon){
									Cannon tmp = (Cannon)temp;
									if( tmp.state == Cannon.STATE_AT_POSITION){
										stopMoving = false;
									}
								}
								if( stopMoving == true){
									setAttackOver(true);
									moved = false;
									setTurnDelay( super.actualTurnDelay);					
								}
							}
						}
					}
					else{
						//if opposite sides (blue)
						if( isBattleWith((Person)temp)){
							
							if( ((Person) temp).type == GameObjects.ARCHER){
								//do nothing
							}
							else{
							
							//restore position
							restorePositionXY();
							
							if( actualSequence == BATTLE){
								
								if(turnDelay < 1)
								{ turnDelay = super.actualBattleDelay;}
								
								if( getFrameIdx() == start_hit_anim_idx){
		
									int pp = gameObjects.combatTurn(this, (Person)temp);
									((Person) temp).subHitPoints(pp);
									((Person) temp).addLastDamage(pp);
		
									if( bloodtime > 0){
										bloodtime--;
									}
									else{
										resetBloodlust();
									}
									
									

									pp = ((Person) temp).lastDamage;
									
									if( pp == 0){
										gameObjects.addFlyingText(CLLocales.getString("MISS"), 10, getPositionX(), getPositionY()-5, 2);
									}
									else{
										
										gameObjects.addFlyingText("-" + pp, 10, ((Person) temp).getPositionX(), ((Person) temp).getPositionY()-5, GameObjects.TEXT_TYPE_DAMAGE);
										
										if( ((Person) temp).hitPoints > 0) {
											// The final flag is false for red attackers and true
											// for blue ones.
											CLGameCanvas.addHitAnim(this, (Person) temp, false);
										}
										
									}
									
									//reset the last damage
									( (Person) temp).setLastDamage(0);
								
								}
								turnDelay--;
								
							}
							else{
								//start the battle animation
								setFrameSequence( sequence[BATTLE]);
								actualSequence = BATTLE;
								turnDelay = super.actualBattleDelay;
							}
								setAttackOver(true);

						  }
							
						}
					}
				}
			}
		}
		
		//if battle with the castle
		if( !isAttackOver()){
		
			if( isOwnedByBlue()){
			
				
				// A blue unit besieges once its center passes this x threshold; it is held in
				// place there and flagged as a besieger.
				if( ( getPositionX() + width()/2) > 698){
					restorePositionXY();
					
					super.besieger = true;
					
					if( actualSequence == BATTLE){
						
						if(turnDelay < 1)
						{ turnDelay = super.actualBattleDelay;}
						
						if( getFrameIdx() == start_hit_anim_idx){
							int tmp = gameObjects.combatCastleTurn(this, false);
							// Castle damage is multiplied by the number of blue besiegers, capped
							// at MAX_BESIEGERS_NUM. Example: a base of 3 with 7 besiegers and a
							// cap of 5 deals 15.
							int size = gameObjects.blueWarlord.besiegers > GameObjects.MAX_BESIEGERS_NUM ? GameObjects.MAX_BESIEGERS_NUM : gameObjects.blueWarlord.besiegers;
							
							// big boost!!!
							tmp = tmp * size;
							
							gameObjects.redWarlord.castlePower -= tmp; 
							 
							//proportional damage
							if( gameObjects.redWarlord.archer != null)
								gameObjects.redWarlord.archer.addProportionalCastleHit( tmp); 
							
							 // Always true, so the level-0 branch below advances stronghold frame
							 // 1.
							 boolean red = true; 
							
							if( super.bloodtime > 0){
								super.bloodtime--;
							}
							else{
								resetBloodlust();
							}
							
								
							if( tmp == 0){
								gameObjects.addFlyingText(CLLocales.getString("MISS"), 10, getPositionX(), getPositionY()-5, 2);
							}
							else{
							
								gameObjects.addFlyingText("-" + tmp, 10, 708, getPositionY()-5, GameObjects.TEXT_TYPE_DAMAGE);
							}
							
							//add the hit anim
							if( gameObjects.redWarlord.castleLevel == 0)
							{ CLGameCanvas.nextStrongHoldFrame( (red ? 1 : 0) );}
							else{
								CLGameCanvas.addHitAnim(708, 213 - CLImageTracker.hitHeights[race][type], CLGameCanvas.HIT_ANIM_STONE);
							}
						}
						
						turnDelay--;
						
					}
					else{
						//start the battle animation
						setFrameSequence( sequence[BATTLE]);
						actualSequence = BATTLE;
						turnDelay = super.actualBattleDelay;
					}
					setAttackOver(true);
				}
			}
			else{
				//red attacks the blue castle
				
				if( ( getPositionX() - width()/2) < 22){
					restorePositionXY();
					
					super.besieger = true;
					
					if( actualSequence == BATTLE){
						
						if(turnDelay < 1)
						{ turnDelay = super.actualBattleDelay;}
						
						if( getFrameIdx() == start_hit_anim_idx){
							int tmp = gameObjects.combatCastleTurn(this, true);
							// Mirror of the blue siege: damage is scaled by the capped count of
							// red besiegers and taken from the blue castle's power.
							int size = gameObjects.redWarlord.besiegers > GameObjects.MAX_BESIEGERS_NUM ? GameObjects.MAX_BESIEGERS_NUM : gameObjects.redWarlord.besiegers;
							
							// big boost!!!
							tmp = tmp * size;
							
							gameObjects.blueWarlord.castlePower -= tmp; 
							
							 
							//proportional damage
							if( gameObjects.blueWarlord.archer != null)
								gameObjects.blueWarlord.archer.addProportionalCastleHit( tmp); 
							
							 
							
							if( super.bloodtime > 0){
								super.bloodtime--;
							}
							else{
								resetBloodlust();
							}
							
								
							if( tmp == 0){
								gameObjects.addFlyingText(CLLocales.getString("MISS"), 10, getPositionX(), getPositionY()-5, 2);
							}
							else{
							
								gameObjects.addFlyingText("-" + tmp, 10, 12, getPositionY()-5, GameObjects.TEXT_TYPE_DAMAGE);
							}
							
							//add the hit anim
							if( gameObjects.blueWarlord.castleLevel == 0)
							{ CLGameCanvas.nextStrongHoldFrame(0); }
							else{
								CLGameCanvas.addHitAnim(12, 213 - CLImageTracker.hitHeights[race][type], CLGameCanvas.HIT_ANIM_STONE);
							}
						}
						
						turnDelay--;
						
					}
					else{
						//start the battle animation
						setFrameSequence( sequence[BATTLE]);
						actualSequence = BATTLE;
						turnDelay = super.actualBattleDelay;
					}
					setAttackOver(true);
				}
			}
		}
		
		// Walking happens only when nothing blocked or engaged the unit and its turn delay has run
		// out.
		if( !isAttackOver() && turnDelay < 1){
			
			// Blue adds and red subtracts the per-frame step, so each side walks toward the
			// other's castle; lastDamage and lastAbility are cleared as the unit moves on.
			if( isOwnedByBlue()){
				
				//give some velocity to walking
				setPositionX(getPositionX() + pixelDiff[getFrameIdx()]);
				//restore last damage (if one has been taken in the mean time
				setLastDamage(0);
				lastAbility = "";
				
			}
			else{
				setPositionX(getPositionX() - pixelDiff[getFrameIdx()]);
				setLastDamage(0);
				lastAbility = "";
			}
			
			// Leaving a fight returns the unit to its NORMAL walking animation.
			if( actualSequence != NORMAL){
				setFrameSequence( sequence[NORMAL]);
				actualSequence = NORMAL;
				lastAbility = "";
			}
			
			setTurnDelay( super.actualTurnDelay);
		}
		
		// If no branch touched turnDelay, it still counts down by one, so a waiting unit reaches
		// the walking step after actualTurnDelay ticks.
		if( old_turn_delay == turnDelay){
			setTurnDelay( getTurnDelay() -1);
		}
		
		// Syncs the drawn sprite with the logical position after all moves and restores.
		setRefPixelPosition(positionX, positionY);
		
	}
}
