/*
 * Runs the player's in-game popup menus: the main actions, spells, recruit, build, unit upgrades
 * and the game menu. `activate` or a submenu item calls `fillMenu` to build fresh items, then
 * `updateMenu` to set their enabled flags from `playerW`. `handleKeyPress` moves the selection or
 * calls `MenuItem.doAction`, which issues a command through `game.makeCommand`, opens a submenu,
 * exits, or casts a spell with a cool-down. A static `fixedCommand` sequence can force a set path:
 * `commandTrace` records the path taken and is checked against it. `drawMenu` draws the list and
 * then `drawStatusBox` for the selected item.
 */
package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.ByteStringBuffer;
import com.quabenor.util.Im;
import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class IngameMenu {

	/**
	 * Menu kinds, stored in `type` by `fillMenu`; `TYP_OPEN_MENU` items also carry one of these as
	 * their `acCode`.
	 */
	public static final byte MENU_LEFT_MAIN = 0;
	public static final byte MENU_SPELLS = 1;
	public static final byte MENU_RECRUIT = 2;
	public static final byte MENU_BUILD = 3;
	public static final byte MENU_UPGRADE_UNITS = 4;
	public static final byte MENU_GAME = 5;

	/**
	 * Item indices in the recruit menu; archer and cannon items take no quantity, so
	 * `getItemText`, `handleKeyPress` and the price line treat them apart.
	 */
	public static final byte RECRUIT_PIKER = 0;
	public static final byte RECRUIT_KNIGHT = 1;
	public static final byte RECRUIT_ARCHER = 2;
	public static final byte RECRUIT_RIDER = 3;
	public static final byte RECRUIT_CANNON = 4;

	/**
	 * Item indices in the unit-upgrade menu, in the same order as the recruit menu.
	 */
	public static final byte TRAIN_PIKER = 0;
	public static final byte TRAIN_KNIGHT = 1;
	public static final byte TRAIN_ARCHER = 2;
	public static final byte TRAIN_RIDER = 3;
	public static final byte TRAIN_CANNON = 4;

	/**
	 * Item indices in the build menu; `drawStatusBox` also uses them to pick the building picture
	 * and the column of `BUILDINGS_PRICES`.
	 */
	public static final byte BUILD_VILLAGE = 0;
	public static final byte BUILD_MINE = 1;
	public static final byte BUILD_SHRINE = 2;
	public static final byte BUILD_REPAIR = 3;
	public static final byte BUILD_DEFENCE = 4;
	public static final byte BUILD_WALL = 5;
 
	/**
	 * First entry of `commandTrace`, written by `activate`: `OM_LEFT` for the main menu and
	 * `OM_RIGHT` for every other menu type.
	 */
	public static final byte OM_LEFT = 0;		// other menu
	public static final byte OM_RIGHT = 1;

	/**
	 * Item indices in the main menu that `updateMenu` disables by rule; `OM_TRAIN` is the
	 * unit-upgrade entry and `OM_RAZE_WALLS` the raze-walls entry.
	 */
	public static final byte OM_RECRUIT = 0;
	public static final byte OM_BUILD = 1;
	public static final byte OM_TRAIN = 2;
	public static final byte OM_RAZE_WALLS = 4;
	public static final byte OM_GAME = 5;

	/**
	 * Current menu kind; it chooses the branch in `updateMenu`, `drawMenu`, `drawStatusBox`,
	 * `getItemText` and `handleKeyPress`.
	 */
	byte type;
	/**
	 * Set by `fillMenu`: -1 for the main and spell menus, `MENU_LEFT_MAIN` for the submenus.
	 */
	byte parent_menu;
	/**
	 * Index of the item that opened the current submenu, saved just before the selection is reset.
	 */
	int parent_idx;
	
	GameObjects game_objects;

	/**
	 * Index into `items` of the highlighted entry; it is also what gets appended to
	 * `commandTrace`.
	 */
	int idx_selected;
	public MenuItem[] items;
	byte[] title;

	/**
	 * One menu entry. `data` holds the recruit quantity (starts at 2, kept within 1..3 by
	 * LEFT/RIGHT) or, for spell items, the spell type. As an inner class it reads and writes the
	 * outer menu's selection, trace and `active` flag.
	 */
	class MenuItem {
		
		static final byte TYP_COMMAND = 0;
		static final byte TYP_OPEN_MENU = 1;
		static final byte TYP_EXIT_TO_MENU = 2;
		static final byte TYP_CAST_SPELL = 3;
		
		byte[] text;
		boolean enabled;
		// action
		
		public MenuItem(byte[] text, boolean enabled) {
			this.text = text;
			this.enabled = enabled;
		}
		
		/**
		 * Builds an item with its action set; the two-argument constructor leaves `acType` at 0,
		 * which is `TYP_COMMAND`, until `setAction` is called.
		 */
		public MenuItem(byte[] text, boolean enabled, byte type, int acCode) {
			this.text = text;
			this.enabled = enabled;
			this.acType = type;
			this.acCode = acCode;
		}
		
		public void setAction(byte type, int acCode) {
			acType = type;
			this.acCode = acCode;
		}
		
		/**
		 * Remaining ticks before this spell can be cast again; 0 means ready. `doAction` sets it
		 * and `updateMenu` counts it down.
		 */
		int cool_down = 0;		/*ticks*/
		int data = 2;

		byte acType; 
		int acCode;
	
		/**
		 * Dispatches on `acType`. Commands and spells close the menu, a submenu replaces `items`
		 * in place, and the exit item leaves the game screen.
		 */
		public void doAction() {
			switch(acType) {
			case TYP_COMMAND:
				// restart is never blocked by a fixed command sequence
				if(fixedCommand != null && acCode != CommandProcessor.COMMAND_RESTART) {
					// The trace already holds the side marker and the path of parent items, so
					// this adds the leaf index.
					commandTrace[commandIdx++] = (byte)idx_selected;
					
					boolean ok = true;
					// The trace must match `fixedCommand` over their common length. If the trace
					// is shorter, exactly one entry may be left, and it must equal this item's
					// `data`. Example: sequence {0,0,0,3} (left, recruit, piker, quantity 3);
					// firing piker gives a trace {0,0,0} with `commandIdx` 3, the prefix matches,
					// and ok holds only if `data` is 3.
					int ln = Math.min(commandIdx, fixedCommand.length);
					for(int i=0; i<ln && ok; ++i)
						ok = (fixedCommand[i] == commandTrace[i]);

					if(ok && commandIdx < fixedCommand.length)
						ok = data == fixedCommand[fixedCommand.length - 1] && fixedCommand.length - commandIdx == 1;
					// A wrong step issues no command, reports `COMMAND_WRONG` and closes the menu.
					if(!ok) {
						CLGameCanvas.playerGameEvent = CommandProcessor.COMMAND_WRONG;
						active = false;
						return;
					}
					
					// The forced sequence is complete, so later commands are no longer restricted.
					fixedCommand = null;
				}
				// `data` travels with the command, e.g. the chosen recruit quantity.
				game.makeCommand(acCode, data);
				active = false;
				break;
			case TYP_OPEN_MENU:
				// Records the item that opens the submenu, so `drawMenu` can outline the next
				// expected entry inside it.
				commandTrace[commandIdx++] = (byte)idx_selected;
				checkFollowsFixedCommandSequence();
				fillMenu((byte)acCode);
				updateMenu();
				// Saved before `idx_selected` is reset; the selection then moves to the first
				// enabled item of the new list.
				parent_idx = idx_selected;
				idx_selected = 0;
				while(idx_selected < items.length && !items[idx_selected].enabled) idx_selected++;
				break;
			case TYP_EXIT_TO_MENU:
				CLGameCanvas.exitToMenu();
				break;
			case TYP_CAST_SPELL:
				// While cooling down, FIRE does nothing and the menu stays open. Once ready, the
				// menu closes whether or not the game accepts the command, but the cool-down
				// starts only when `makeCommand` returns true.
				if(cool_down == 0) {
					if(game.makeCommand(acCode, data)) {
						cool_down = Spell.getCoolDownByType(data, game_objects.playerW.intelligence-1);
						CLGameCanvas.playerGameEvent = CommandProcessor.COMMAND_CAST_SPELL;
					}
					active = false;
				}
				break;
			}
		}

	};

	/**
	 * True while the menu is shown; commands, spells and the exit key clear it.
	 */
	public boolean active = false;
	/**
	 * Top edge of the menu box, used by `drawMenu`.
	 */
	public int menu_y;
	CLGameCanvas game;
	int exit_key_code;

	/**
	 * Path taken through the menus: [0] is `OM_LEFT`/`OM_RIGHT`, then one selected index per
	 * level; `commandIdx` is the next free slot.
	 */
	byte[] commandTrace = new byte[5];		// config
	int commandIdx;
	/**
	 * Static, so one forced sequence is shared by every menu; while non-null, commands must follow
	 * it.
	 */
	static byte[] fixedCommand = null;
	/**
	 * True when the current trace is a prefix of `fixedCommand`; `drawMenu` then outlines the
	 * entry at `fixedCommand[commandIdx]`.
	 */
	boolean followsFixedCommand = false;

	
	/**
	 * RGB values for `Graphics.setColor`; `drawMenu` writes the same text and highlight colours
	 * into the font palette with full alpha.
	 */
	static final int COL_TEXT		= 0x00CCC096;
	static final int COL_HILITE		= 0x00F1EEE2;			
	static final int COL_DISABLED	= 0x00756739;
	static final int COL_BG			= 0x002B190C;
	static final int COL_COOLDOWN_STROKE = 0x00950A06;
	static final int COL_COOLDOWN_FILL = 0x00F60200;
	static final int COL_COMMAND_RECT = 0x00FF3300; 
	
	// status box
	static final byte SPACE = -1;
	/**
	 * Bytes appended around the recruit quantity in `getItemText`; `SLASH` separates the count and
	 * the maximum in the build status line.
	 */
	static final byte LEFT_BR = 'E'&0xFF;
	static final byte RIGHT_BR = 'F'&0xFF;
	final int MAX_NUMBER_OF_SPELLS = 5;										// config
	static final byte SLASH = 'G'&0xFF;

	public IngameMenu(GameObjects gameObjects, CLGameCanvas game, int exit_key_code) {
		game_objects = gameObjects;
		this.game = game;
		this.exit_key_code = exit_key_code;
	}

	/**
	 * Prefix test of `commandTrace[0..commandIdx)` against `fixedCommand`. The result is false
	 * when there is no sequence or when the trace is longer than it.
	 */
	void checkFollowsFixedCommandSequence() {
		followsFixedCommand = false;
		if(fixedCommand == null || commandIdx > fixedCommand.length)
			return;
		boolean ok = true;
		for(int i=0; ok && i < commandIdx; ++i)
			ok = fixedCommand[i] == commandTrace[i];
		followsFixedCommand = ok;
	}


	public static boolean isFixedCommand() {
		if(fixedCommand != null)
			return true;
		return false;
	}
	
	/**
	 * Stores the array itself. It starts with a side marker, then item indices, and for command
	 * items ends with the expected `data` value.
	 */
	public static void fixedCommands(byte[] commandSequence) {
		fixedCommand = commandSequence;
	}
	
	public static void killFixedCommands() {
		fixedCommand = null;
	}

	/**
	 * The spell menu keeps its existing items once built, so cool-downs carry over between
	 * openings; other menus are rebuilt each time. The trace restarts with only the side marker,
	 * and the selection starts at 0.
	 */
	public void activate(byte menuType) {
		if(menuType != MENU_SPELLS || items == null) {
			fillMenu(menuType);
			updateMenu();
		}
		commandIdx = 0;
		if(menuType == MENU_LEFT_MAIN)
			commandTrace[commandIdx++] = OM_LEFT;
		else
			commandTrace[commandIdx++] = OM_RIGHT;
		checkFollowsFixedCommandSequence();
		idx_selected = 0;
		active = true;
	}

	/**
	 * Recomputes the enabled flags from the player's state, and for the spell menu ticks the
	 * cool-downs. It must follow `fillMenu`, because new items start enabled.
	 */
	public void updateMenu() {

		switch(type) {
		case MENU_LEFT_MAIN:
			if(items != null) {
				// The first entries follow `tt_actions`; afterwards the castle upgrade is forced
				// off and the train and raze entries get extra rules.
				for(int i=0; i < game_objects.playerW.tt_actions.length && i < items.length; ++i)
					items[i].enabled = game_objects.playerW.tt_actions[i];

				items[3].enabled = false;		// disable upgrade castle

				// Counts non-cannon unit types still below their max level. Example: levels
				// {2,1,3,0}, maxima {2,3,3,2} give 0+1+0+1 = 2, so training stays enabled.
				int may_train = 0;
				for(int i=0; i<4; ++i)	// not cannon
					may_train += ((game_objects.playerW.upgradeLevel[i] < game_objects.playerW.tt_unit_max_levels[i])? 1 : 0);
				if(may_train == 0)
					items[OM_TRAIN].enabled = false;

				// Razing is offered only when `wall_state` is 2.
				items[OM_RAZE_WALLS].enabled = game_objects.playerW.wall_state == 2; 
			}
			break;

		case MENU_SPELLS:
			// Cool-downs are in ticks and drop by XCanvas.DT once per step, clamped at zero. A new
			// battle has no items until the menu is first opened.
			if(CLGameCanvas.ticks_till_step == 0 && items != null) {
				for(int i=0; i<items.length; ++i) {
					if(items[i].cool_down > 0) {
						items[i].cool_down -= XCanvas.DT;
						if(items[i].cool_down < 0)
							items[i].cool_down = 0;
					}
				}
			}
			break;

		case MENU_RECRUIT:
			// A unit is recruitable once its level is above 0; archers also need no archer yet and
			// castle level 2, and cannons need no cannon yet.
			for(int i=0; i<items.length; ++i)
				items[i].enabled = game_objects.playerW.unitsLevel[i] > 0;
			items[RECRUIT_ARCHER].enabled &= !game_objects.playerW.has_archer && game_objects.playerW.castleLevel == 2; 
			items[RECRUIT_CANNON].enabled &= !game_objects.playerW.has_cannon; 
			break;

		case MENU_BUILD:
			// Flags come from `tt_buildings`. Shrine and repair are then switched off, and a wall
			// needs `wall_state` 0 plus `canBuildWall`.
			for(int i=0; i<items.length; ++i)
				items[i].enabled = game_objects.playerW.tt_buildings[i];

			// shrine disabled
			if(items.length > 2)
				items[BUILD_SHRINE].enabled = false;
				
			items[BUILD_REPAIR].enabled = false;	// repair disabled
						
			items[BUILD_WALL].enabled &= game_objects.playerW.wall_state == 0 && game_objects.playerW.canBuildWall; 
			break;
			
		case MENU_UPGRADE_UNITS:
			// A unit can be trained while below its max level; archers also need castle level 2.
			for(int i=0; i<items.length; ++i)
				items[i].enabled = game_objects.playerW.upgradeLevel[i] < game_objects.playerW.tt_unit_max_levels[i];
			items[TRAIN_ARCHER].enabled &= game_objects.playerW.castleLevel == 2; 
			break;
		}

	}

	/**
	 * Recruit items other than archer and cannon show their quantity: text, space, `LEFT_BR`,
	 * digits of `data`, `RIGHT_BR`, space. Other items return their stored text unchanged.
	 */
	public byte[] getItemText(int idx) {
		if(type != MENU_RECRUIT || idx == RECRUIT_ARCHER || idx == RECRUIT_CANNON) 
			return items[idx].text;

		ByteStringBuffer bb = new ByteStringBuffer(items[idx].text);
		bb.append(SPACE).append(LEFT_BR).appendNum(items[idx].data).append(RIGHT_BR).append(SPACE);
		return bb.toByteString();
	}
	
	int getItemWidth(int idx) {
		return CLImageTracker.font_small.textWidth(getItemText(idx));
	}

	/**
	 * Number of spell rows visible at once; longer spell lists scroll.
	 */
	static final int MAX_SCROLL = 5; 
	/**
	 * Box width is the widest of the title and the enabled item texts. Height counts only enabled
	 * rows, or for spells at most `MAX_SCROLL` rows plus arrow space.
	 */
	public void drawMenu(Graphics g, int x_pos, boolean left_anchor) {

		int w = 0;  
		if(title != null)
			w = CLImageTracker.font_small.textWidth(title);
		int disabled = 0;
		boolean cool_down = false;
		for(int i=0; i<items.length; ++i) {
			if(items[i].enabled) {
				int l = CLImageTracker.font_small.textWidth(getItemText(i));
				if(l > w)
					w = l;
			}
			else
				++disabled;
			if(items[i].cool_down > 0)								
				cool_down = true;
		}
		int start_idx = 0;
		int end_idx = items.length;

		// The extra 5 px hold the 4 px cool-down bar. The window keeps the selection third from
		// the top where it can: 8 spells with index 4 show 2..6, and with index 7 the start is
		// pulled back to 3, showing 3..7.
		if(type == MENU_SPELLS) {
			w += 5;
			if(idx_selected > 2)
				start_idx = idx_selected - 2;
			if(start_idx + MAX_SCROLL > items.length)
				start_idx = Math.max(0, items.length - MAX_SCROLL);
			end_idx = Math.min(start_idx+MAX_SCROLL, items.length);
		}

		int h;
		if(type != MENU_SPELLS)
			h = CLImageTracker.font_small.char_height * (items.length - disabled);
		else {
			h = CLImageTracker.font_small.char_height * Math.min(MAX_SCROLL, items.length);		// max scroll
			// Adds room for the up and down scroll triangles, 5 px each.
			if(MAX_SCROLL < items.length)
				h += 10;	// two triangles 
		}
		
		// One and a half text heights: the title line plus the quarter-height gaps above and below
		// the rule drawn under it.
		if(title != null)
			h += CLImageTracker.font_small.char_height + (CLImageTracker.font_small.char_height>>1);

		int x;
		// With a right anchor, `x_pos` is the box's right edge, so the width and both border
		// widths are subtracted.
		if(left_anchor)
			x = x_pos;
		else
			x = x_pos - w - 2*CLImageTracker.box[0].getWidth();
		int y = menu_y;

		drawBox(g, x, y, w, h);
		
		x += CLImageTracker.box[0].getWidth();
		// Moves inside the border; the -4 matches the overlap assumed in `getRealBoxHeight`.
		y += CLImageTracker.box[0].getHeight() - 4;

		g.setColor(COL_TEXT);
		CLImageTracker.font_small.palette[1] = 0xFFCCC096;
		CLImageTracker.font_small.palette[2] = 0x00000000;
		
		if(title != null) {
			CLImageTracker.font_small.textOutCenter(g, x+(w>>1), y, title);
			y += (CLImageTracker.font_small.char_height>>2) + CLImageTracker.font_small.char_height;			
			g.drawLine(x, y, x + w, y);
			y += CLImageTracker.font_small.char_height>>2;
		}

		g.setColor(COL_TEXT);
		if(start_idx > 0)
			g.fillTriangle(x+(w>>1), y, x+(w>>1)-3, y+4, x+(w>>1)+3, y+4);
		
		// In scroll mode the top arrow's space is always reserved, even when nothing is hidden
		// above.
		if(type == MENU_SPELLS && MAX_SCROLL < items.length)
			y += 5;

		for(int i=start_idx; i<end_idx; ++i) {
			// Disabled items are skipped without taking a row, which matches the height computed
			// above.
			if(items[i].enabled) {
				if(i == idx_selected) {
					CLImageTracker.font_small.palette[1] = 0xFFF1EEE2;
				} else {
					CLImageTracker.font_small.palette[1] = 0xFFCCC096;
				}
				
				CLImageTracker.font_small.textOut(g, x, y, getItemText(i));

				if(items[i].cool_down > 0) {
					g.setColor(COL_COOLDOWN_FILL);
					// Bar height is proportional to the remaining cool-down: with `char_height` 10
					// and half of a 100-tick cool-down left, h = 9*50/100 = 4, filled up from the
					// row's bottom.
					h = (CLImageTracker.font_small.char_height - 1) * items[i].cool_down / Spell.getCoolDownByType(items[i].data, game_objects.playerW.intelligence-1);
					g.fillRect(x+w-4, y + CLImageTracker.font_small.char_height-1 - h, 4, h);
					g.setColor(COL_COOLDOWN_STROKE);
					g.drawRect(x+w-4, y, 4, CLImageTracker.font_small.char_height-1);
				}

				// `fixedCommand[commandIdx]` is the index the sequence expects next at this level.
				if(fixedCommand != null && followsFixedCommand && fixedCommand[commandIdx] == i) {
					g.setColor(COL_COMMAND_RECT);
					g.drawRect(x-3, y-1, w+4, CLImageTracker.font_small.char_height);
				}
				
				y += CLImageTracker.font_small.char_height;
			}
		}
		
		g.setColor(COL_TEXT);
		if(end_idx < items.length)
			g.fillTriangle(x+(w>>1), y+4, x+(w>>1)-3, y, x+(w>>1)+3, y);


		// Only drawn when some item is enabled, since the status box describes
		// `items[idx_selected]`.
		if(items.length - disabled > 0)
			drawStatusBox(g);
	}

	/**
	 * Replaces `items` with fresh entries that are all enabled, with `data` 2 and no cool-down,
	 * and sets the title and `parent_menu`. Opening the recruit or upgrade menu also reports a
	 * game event.
	 */
	public void fillMenu(byte menuType) {
		type = menuType;

		switch(type) {
		case MENU_LEFT_MAIN:
			title = null;
			items = new MenuItem[6];
			parent_menu = -1;
			items[0] = new MenuItem(CLLocales.getByteString("RECRUIT"), true, MenuItem.TYP_OPEN_MENU, MENU_RECRUIT);
			items[1] = new MenuItem(CLLocales.getByteString("BUILD"), true, MenuItem.TYP_OPEN_MENU, MENU_BUILD);
			items[2] = new MenuItem(CLLocales.getByteString("UPGRADE_UNITS"), true, MenuItem.TYP_OPEN_MENU, MENU_UPGRADE_UNITS);
			items[3] = new MenuItem(CLLocales.getByteString("UPGRADE_CASTLE"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UPGRADE_CASTLE);
			items[4] = new MenuItem(CLLocales.getByteString("Raze walls"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_RAZE_WALL);
			items[5] = new MenuItem(CLLocales.getByteString("Game menu"), true, MenuItem.TYP_OPEN_MENU, MENU_GAME);
			break;
		case MENU_SPELLS:
			title = CLLocales.getByteString("SPELLS");
			// One item per available spell; `data` keeps the spell type for the command, the
			// cool-down and the status box.
			int[] spells = game_objects.playerW.getAvailableSpellTypes();
			items = new MenuItem[spells.length];
			parent_menu = -1;
			for(int i=0; i<spells.length; ++i) {
				items[i] = new MenuItem(Spell.getByteNameOfType(spells[i]), true, MenuItem.TYP_CAST_SPELL, CommandProcessor.COMMAND_CAST_SPELL);
				items[i].data = spells[i];
			}
			break;
		case MENU_RECRUIT:
		case MENU_UPGRADE_UNITS:			
			if(type == MENU_RECRUIT) {
				CLGameCanvas.playerGameEvent = CommandProcessor.COMMAND_RECRUITMENU;
				title = CLLocales.getByteString("RECRUIT");
			}
			else {
				title = CLLocales.getByteString("UPGRADE_UNITS");
			}
			items = new MenuItem[5];
			parent_menu = MENU_LEFT_MAIN;
			// Unit names are chosen by the player's race; the action is attached below, depending
			// on the menu.
			items[0] = new MenuItem(CLLocales.getByteString(Messages.PIKER[game_objects.playerW.race]), true);
			items[1] = new MenuItem(CLLocales.getByteString(Messages.KNIGHT[game_objects.playerW.race]), true);
			items[2] = new MenuItem(CLLocales.getByteString(Messages.ARCHER[game_objects.playerW.race]), true);
			items[3] = new MenuItem(CLLocales.getByteString(Messages.RIDER[game_objects.playerW.race]), true);
			items[4] = new MenuItem(CLLocales.getByteString(Messages.CANNON[game_objects.playerW.race]), true);
			if(type == MENU_RECRUIT) {
				items[0].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_ADD_PIKER);
				items[1].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_ADD_KNIGHT);
				items[2].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_ADD_ARCHER);
				items[3].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_ADD_RIDER);
				items[4].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_ADD_CANNON);
			}
			else {
				items[0].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UP_PIKER);
				items[1].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UP_KNIGHT);
				items[2].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UP_ARCHER);
				items[3].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UP_RIDER);
				items[4].setAction(MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_UP_CANNON);
				CLGameCanvas.playerGameEvent = CommandProcessor.COMMAND_TRAINMENU;
				System.out.println("Upgrade menu");
			}
			break;
		case MENU_BUILD:
			title = CLLocales.getByteString("BUILD");
			parent_menu = MENU_LEFT_MAIN;
			items = new MenuItem[6];
			items[0] = new MenuItem(CLLocales.getByteString("VILLAGE"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_BUY_VILLAGE);
			items[1] = new MenuItem(CLLocales.getByteString("MINE"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_BUY_MINE);
			items[2] = new MenuItem(CLLocales.getByteString("SHRINE"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_BUY_SHRINE);
			items[3] = new MenuItem(CLLocales.getByteString("REPAIR"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_REPAIR_CASTLE);
			items[4] = new MenuItem(CLLocales.getByteString("DEFENCE"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_CASTLE_DEFENCE);
			items[5] = new MenuItem(CLLocales.getByteString("WALL"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_CREATE_WALL);
			break;
		case MENU_GAME:
			title = CLLocales.getByteString("Game menu");
			parent_menu = MENU_LEFT_MAIN;
			items = new MenuItem[3];
			items[0] = new MenuItem(CLLocales.getByteString("OBJECTIVES"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_SHOWOBJ);
			items[1] = new MenuItem(CLLocales.getByteString("Restart"), true, MenuItem.TYP_COMMAND, CommandProcessor.COMMAND_RESTART);
			items[2] = new MenuItem(CLLocales.getByteString("MAIN_MENU"), true, MenuItem.TYP_EXIT_TO_MENU, 0);
			break;
		}
	}

	/**
	 * FIRE runs the selected action. UP and DOWN wrap around and skip disabled items. LEFT and
	 * RIGHT change a recruit quantity within 1..3.
	 */
	public void handleKeyPress(int keyCode, int gameAction) {

		if(gameAction == Canvas.FIRE)
			items[idx_selected].doAction();

		else if(keyCode == exit_key_code)
			active = false;

		else if(gameAction == Canvas.UP) {
			do {
				idx_selected--;
				if(idx_selected < 0)
					idx_selected = items.length - 1;
			} while(!items[idx_selected].enabled);
		}

		else if(gameAction == Canvas.DOWN) {
			do {
				idx_selected++;
				if(idx_selected >= items.length)
					idx_selected = 0;
			} while(!items[idx_selected].enabled);
		}

		else if(gameAction == Canvas.LEFT) {
			if(type == MENU_RECRUIT && idx_selected != RECRUIT_ARCHER && idx_selected != RECRUIT_CANNON) {
				if(items[idx_selected].data > 1)
					items[idx_selected].data--;
			}
		}
		
		else if(gameAction == Canvas.RIGHT) {
			if(type == MENU_RECRUIT && idx_selected != RECRUIT_ARCHER && idx_selected != RECRUIT_CANNON) {
				if(items[idx_selected].data < 3)
					items[idx_selected].data++;
			}
		}

	}
	
	/**
	 * Draws a framed box whose inner area is `w` by `h`. Images 0, 2, 4 and 6 are the corners, 1
	 * and 5 are tiled along the top and bottom, and 7 and 3 along the left and right. A partial
	 * last tile is clipped, then the clip is reset to the full screen.
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		// With this reduction the outer height becomes h + 2*(corner height - 4), the value
		// `getRealBoxHeight` returns.
		h -= 8;
		Im[] boxImages = CLImageTracker.box;
		int xx = x;
		int ww = w;
		boxImages[0].draw(g, x, y, Graphics.LEFT | Graphics.TOP);		// up left corner
		int yy = y + h + boxImages[6].getHeight(); 
		boxImages[6].draw(g, x, yy, Graphics.LEFT | Graphics.TOP);		// down left corner
		xx += boxImages[0].getWidth();
		g.setColor(COL_BG);
		g.fillRect(xx, y + boxImages[0].getHeight(), w, h);
		while(ww > 0) {
			if(ww < boxImages[1].getWidth())
				g.setClip(xx, y, ww, h + 2*boxImages[0].getHeight());
			boxImages[1].draw(g, xx, y, Graphics.LEFT | Graphics.TOP);	// up
			boxImages[5].draw(g, xx, yy, Graphics.LEFT | Graphics.TOP);	// down
			if(ww < boxImages[1].getWidth()) {
				g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
				xx += ww;
				ww -= ww;
			}
			else {
				ww -= boxImages[1].getWidth();
				xx += boxImages[1].getWidth();
			}
		}
		// After the tiling loop, `xx` is x + corner width + w, the right border column.
		boxImages[2].draw(g, xx, y, Graphics.LEFT | Graphics.TOP);	// up right corner
		boxImages[4].draw(g, xx, yy, Graphics.LEFT | Graphics.TOP); // down right corner
		
		int hh = h;
		yy = y + boxImages[2].getHeight();
		while(hh > 0) {
			if(hh < boxImages[3].getHeight()) 
				g.setClip(x, yy, w + 2 * boxImages[0].getWidth(), hh);
			boxImages[7].draw(g, x, yy, Graphics.LEFT | Graphics.TOP);
			boxImages[3].draw(g, xx, yy, Graphics.LEFT | Graphics.TOP);
			if(hh < boxImages[3].getHeight()) {
				g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
				hh -= hh;
				yy += hh;
			}
			else {
				hh -= boxImages[3].getHeight();
				yy += boxImages[3].getHeight();
			}
		}
	}
	
	/**
	 * Outer height of a box drawn by `drawBox` with inner height `h`; e.g. corner height 12 and h
	 * 40 give 56.
	 */
	public static int getRealBoxHeight(int h) {
		return h + 2*(CLImageTracker.box[0].getHeight() - 4);
	}
	
	/**
	 * Draws a full-width box at the bottom of the screen describing the selected item. The height
	 * is set by the menu kind; other menu kinds draw nothing.
	 */
	void drawStatusBox(Graphics g) {
		
		int h = 0;
		int w = 0;
		byte[][] lines = null;
		BCFont f = CLImageTracker.font_small;
		switch(type) {
		case MENU_BUILD: 
			h = Math.max(CLImageTracker.buildings.getHeight(), CLImageTracker.font_small.char_height<<1);
			break;
		case MENU_RECRUIT:
		case MENU_UPGRADE_UNITS:
			h = CLImageTracker.portraits.getHeight(); 
			break;
		case MENU_SPELLS:
			h = CLImageTracker.spell_icons.getHeight() + CLImageTracker.font_small.char_height; 
			// For spells, `w` is the description column width: the screen width minus the wider of
			// the spell icon and the coin-plus-price row, minus both borders. The description is
			// wrapped to it, and the box grows to fit its lines.
			w = XCanvas.WIDTH - Math.max(
					CLImageTracker.spell_icons.getWidth(), 
					CLImageTracker.small_icons.getWidth() + CLImageTracker.font_small.textWidth(new ByteStringBuffer().appendNum(game_objects.playerW.getSpellPriceByType(items[idx_selected].data)))
					)
				- 2 * CLImageTracker.box[0].getWidth() + 8 - 3;
			lines = f.splitText(CLLocales.SPELL_DESCRIPTIONS_BYTE[items[idx_selected].data], w);
			h = Math.max(h, lines.length * f.char_height);
			break;
		default:
			return;
		}

		// Places the box so its outer bottom edge meets the screen bottom.
		int y = XCanvas.HEIGHT - getRealBoxHeight(h);
		drawBox(g, 0, y, XCanvas.WIDTH - 2*CLImageTracker.box[0].getWidth(), h);
		
		y += 4;		// small gap from the border
		int x = 4;

		ByteStringBuffer s;
		switch(type) {
		
		case MENU_SPELLS:
			
			ByteStringBuffer price = new ByteStringBuffer();
			price.appendNum(game_objects.playerW.getSpellPriceByType(items[idx_selected].data));
			
			int idx = Spell.getIconIdx(items[idx_selected].data);			
			// Centres the spell icon over the price row; the icon index is split by 11 into the
			// two sub-image coordinates.
			CLImageTracker.spell_icons.drawSubImage(g, x + (f.textWidth(price) + CLImageTracker.small_icons.getWidth() - CLImageTracker.spell_icons.getWidth() >> 1), y, idx/11, idx%11);
			y += CLImageTracker.spell_icons.getHeight() + 1;
			
			CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 2);
			f.palette[1] = 0xFFCCC096;
			f.palette[2] = 0x00000000;
			g.setColor(COL_TEXT);
			f.textOut(g, x + CLImageTracker.small_icons.getWidth(), y + 2, price);
			
			// Moves the description column to the right side and returns `y` to the top of the box
			// content.
			x = XCanvas.WIDTH - w - CLImageTracker.box[0].getWidth() + 4;
			y -= CLImageTracker.spell_icons.getHeight() + 1;
			
			for(int i=0; i<lines.length; ++i) {
				f.textOut(g, x, y, lines[i]);
				y += f.char_height;
			}
			break;
						
		case MENU_BUILD: 
			CLImageTracker.buildings.drawSubImage(g, x, y + (h - CLImageTracker.buildings.getHeight()>>1), 0, idx_selected);
			x += CLImageTracker.buildings.getWidth() + 2;
			CLImageTracker.font_small.palette[1] = 0xFFCCC096;
			CLImageTracker.font_small.palette[2] = 0x00000000;
			g.setColor(COL_TEXT);
			s = new ByteStringBuffer(items[idx_selected].text);
			switch(idx_selected) {
			case BUILD_VILLAGE: 
				s.append(SPACE).appendNum(game_objects.playerW.villages).append(SLASH).appendNum(game_objects.playerW.max_villages);
				break;
			case BUILD_MINE: 
				s.append(SPACE).appendNum(game_objects.playerW.mines).append(SLASH).appendNum(game_objects.playerW.max_mines);
				break;
				
			}
			CLImageTracker.font_small.textOut(g, x, y, s);
			y += CLImageTracker.font_small.char_height;
			// The price icon is sub-image 0 for village, mine and shrine, and 1 for repair,
			// defence and wall; the prices come from rows 0 and 1 of `BUILDINGS_PRICES` in the
			// same way.
			CLImageTracker.small_icons.drawSubImage(g, x, y, 0, (idx_selected<3)? 0 : 1);
			x += CLImageTracker.small_icons.getWidth();
			s.delete(0, s.length());
			
			switch(idx_selected) {
			case BUILD_VILLAGE: s.appendNum(GameObjects.BUILDINGS_PRICES[0][0]); break;
			case BUILD_MINE: s.appendNum(GameObjects.BUILDINGS_PRICES[0][1]); break;
			case BUILD_SHRINE: s.appendNum(GameObjects.BUILDINGS_PRICES[0][2]); break;
			case BUILD_REPAIR: s.appendNum(GameObjects.BUILDINGS_PRICES[1][3]); break;
			case BUILD_DEFENCE: s.appendNum(GameObjects.BUILDINGS_PRICES[1][4]); break;
			case BUILD_WALL: s.appendNum(GameObjects.BUILDINGS_PRICES[1][5]); break;
			}
			
			CLImageTracker.font_small.textOut(g, x, y, s);
			break;
		
		case MENU_RECRUIT: 
		case MENU_UPGRADE_UNITS:
			CLImageTracker.portraits.drawSubImage(g, x, y, 0, idx_selected);
			x += CLImageTracker.portraits.getWidth() + 2;
			CLImageTracker.font_small.palette[1] = 0xFFCCC096;
			CLImageTracker.font_small.palette[2] = 0x00000000;
			CLImageTracker.font_small.textOut(g, x, y, items[idx_selected].text);
			// The upgrade view shows the level the unit would reach (`upgradeLevel`+1), or " -
			// Unlock" when the unit is still at level 0.
			if(type == MENU_UPGRADE_UNITS) {
				int xx = x + CLImageTracker.font_small.textWidth(items[idx_selected].text) + 2; 
				if(game_objects.playerW.upgradeLevel[idx_selected] > 0) {
					CLImageTracker.small_icons.drawSubImage(g, xx, y, 0, 5);
					xx += CLImageTracker.small_icons.getWidth() + 2;
					CLImageTracker.font_small.textOut(g, xx, y, new ByteStringBuffer().appendNum(game_objects.playerW.upgradeLevel[idx_selected]+1));
				}
				else {
					CLImageTracker.font_small.textOut(g, xx, y, CLLocales.getByteString(" - Unlock"));
				}
			}
			y += CLImageTracker.font_small.char_height;
			
			if(type == MENU_RECRUIT) {
				// Four recruit stats, each with its icon (sub-images 0, 3, 4, 5): gold price times
				// quantity (archer and cannon count once), then PP, HP and unit level.
				for(int i=0; i<4; ++i) {
					if(i == 0)
						CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 0);
					else
						CLImageTracker.small_icons.drawSubImage(g, x, y, 0, i + 2);
					x += CLImageTracker.small_icons.getWidth() + 2;
					s = new ByteStringBuffer();
					switch(i) {
					case 0: 
						if(idx_selected == RECRUIT_ARCHER || idx_selected == RECRUIT_CANNON) {
							s.appendNum(game_objects.playerW.getUnitPrice(Warlord.PR_GOLD, (byte)idx_selected));
							break;
						}
						s.appendNum(game_objects.playerW.getUnitPrice(Warlord.PR_GOLD, (byte)idx_selected) * items[idx_selected].data);
						break;
					case 1: s.appendNum(game_objects.playerW.getUnitPP(idx_selected)); break;
					case 2: s.appendNum(game_objects.playerW.getUnitHP(idx_selected)); break;
					case 3: s.appendNum(game_objects.playerW.unitsLevel[idx_selected]); break;
					}
					CLImageTracker.font_small.textOut(g, x, y, s);
					x += CLImageTracker.font_small.textWidth(s) + 2;
				}
			}
			else {
				// A locked unit shows only its unlock price; otherwise price, PP and HP gains are
				// shown.
				final int end = (game_objects.playerW.upgradeLevel[idx_selected] > 0)? 3 : 1;
				for(int i=0; i<end; ++i) {
					if(i == 0)
						CLImageTracker.small_icons.drawSubImage(g, x, y, 0, i);
					else {
						CLImageTracker.small_icons.drawSubImage(g, x, y, 0, i + 2);
					}
					x += CLImageTracker.small_icons.getWidth() + 2;
					s = new ByteStringBuffer();
					switch(i) {
					case 0: 
						s.appendNum(game_objects.playerW.getUpgradePrice(Warlord.PR_GOLD, idx_selected)); 
						break;
					case 1: s.appendNum(game_objects.playerW.getUpgradeUnitPP(idx_selected)); break;
					case 2: s.appendNum(game_objects.playerW.getUpgradeUnitHP(idx_selected)); break;
					}
					CLImageTracker.font_small.textOut(g, x, y, s);
					x += CLImageTracker.font_small.textWidth(s) + 2;
				}
			
			}
			break;
		}
	}

}
