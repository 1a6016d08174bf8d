/*
 * Holds a menu entry, plus a static menu engine built from one current list items[0..count), a
 * selection index and a stack of menus opened earlier. startAddingItems and addItem fill the list.
 * openMenu and goBack change the current menu code and call menuListener.openMenu. keyPressed maps
 * UP and DOWN to navigation that skips static text, LEFT and RIGHT to cycling a setting, and FIRE
 * to an action chosen by the item type. settings and settingTexts must be assigned before any
 * TYP_SETTING item is built.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Canvas;

class MenuItem
{
  byte [] text;
  byte [] settings_text;
  byte type;
  
  static IMenu menuListener;
  
  int data;
  
  static final byte TYP_OPEN_MENU = 0;
  static final byte TYP_DO_ACTION = 1;
  static final byte TYP_SETTING   = 2;
  static final byte TYP_STATIC_TEXT = 3;
  static final byte TYP_GO_BACK = 4;
  
  private static final byte MAX_ITEMS = 15;
  private static final byte MAX_STACK = 10;
  
  public MenuItem(byte[] text, byte type, int data)
  {
    this.text = text;
    this.type = type;
    this.data = data;
    
    // Setting items cache their label joined with the text of the option currently chosen.
    if(type == TYP_SETTING)
      settings_text = joinByteTexts(text, settingTexts[data][settings[data]]);
  }
  
  public byte[] getText()
  {
    switch(type)
    {
      case TYP_SETTING:
      {
        return settings_text;
      }
      default:
        return text;
    }
  }
  
  static final byte[] joinByteTexts(byte[] text1, byte[] text2)
  {
    // Builds text1, a separator byte of 255, then text2. Inputs of 3 and 2 bytes give 6 bytes,
    // with the separator at index 3.
    byte[] newText = new byte[text1.length + text2.length + 1];
    System.arraycopy(text1, 0, newText, 0, text1.length);
    newText[text1.length] = (byte)255;
    System.arraycopy(text2, 0, newText, text1.length + 1, text2.length);
    return newText;
  }

  
  void changeSetting(boolean next)
  {
    // Cycles with wraparound. With 3 options, next from 2 gives 0 and previous from 0 gives 2.
    byte max = (byte)(settingTexts[data].length - 1);
    byte pos = settings[data];
    
    if(next)
      pos++;
    else
      pos--;
    
    
    if(pos < 0)
      pos = max;
    if(pos > max)
      pos = 0;
    
    settings[data] = pos;
    settings_text = joinByteTexts(text, settingTexts[data][pos]);
    
    // The listener is told only after the stored choice and the cached label are updated.
    menuListener.settingChanged(data, pos);
  }
  
  public static void keyPressed(int keyCode, int gameAction) 
  {
    switch(gameAction) 
    {
      case Canvas.LEFT:
        if(selectedItem.type == TYP_SETTING)
          selectedItem.changeSetting(false);
      break;
        
      case Canvas.RIGHT:
        if(selectedItem.type == TYP_SETTING)
          selectedItem.changeSetting(true);
      break;
      
      case Canvas.UP:
        prev();
      break;
        
      case Canvas.DOWN:
        next();
      break;
        
      case Canvas.FIRE:
      {
        switch(selectedItem.type)
        {
          case TYP_DO_ACTION:
          {
            menuListener.doAction(selectedItem.data);
          } break;
          
          case TYP_OPEN_MENU:
          {
            openMenu(selectedItem.data);
          } break;
          
          case TYP_GO_BACK:
          {
            goBack();
          } break;
          
          case TYP_SETTING:
          {
            // FIRE on a setting advances it, the same as RIGHT.
            selectedItem.changeSetting(true);
          } break;
            
        }
      } 
      break;
    }
  }
  
  static MenuItem[] items = new MenuItem[MAX_ITEMS];
  static int menuCode;
  static int index = 0;
  static int count = 0;
  
  private static int[] stack = new int[MAX_STACK];
  private static int stack_index = 0;
  
  public static void startAddingItems()
  {
    count = 0;
    index = 0;
    selectedItem = null;
  }
  
  public static void addItem(MenuItem item)
  {
    // At most MAX_ITEMS (15) items fit between calls to startAddingItems. A 16th would overflow
    // the array.
    items[count++] = item;
    
    // The first item that is not static text becomes the selection.
    if(selectedItem == null && item.type != TYP_STATIC_TEXT)
    {
      index = count - 1;
      selectedItem = items[index];
    }
  }

  static MenuItem selectedItem;
  
  public static void openMenu(int code)
  {
    push();
    menuCode = code;
    menuListener.openMenu(menuCode);
  }
  
  public static void push()
  {
    // Packs the menu code into the high 16 bits and the selection into the low 16. Code 3 with
    // index 2 is stored as 0x30002, and the stack holds MAX_STACK (10) levels.
    stack[stack_index++] = (menuCode << 16) + index;
  }
  
  public static void goBack()
  {
    if(stack_index > 0)
    {
      menuCode = stack[--stack_index];
      
      int old_index = menuCode & 0xFFFF;
      
      menuCode = menuCode >> 16;

      // index and selectedItem are restored only after this call, so they point into whatever list
      // is current once the listener returns.
      menuListener.openMenu(menuCode);
      
      index = old_index;
      selectedItem = items[index];
    }
  }
  
  public static void reset()
  {
    // Clears the back history only. The current list and selection stay as they are.
    stack_index = 0;
  }
  
  public static void next()
  {
    int startIndex = index;
    
    // Moves at least one step, wrapping around. It stops on a non-static item or after a full lap
    // back to the start. With 4 items, index 3 and items[0] static, it lands on 1.
    do
    {
      index++;
      if(index >= count)
        index = 0;
      
    } while(items[index].type == TYP_STATIC_TEXT && startIndex != index);

    selectedItem = items[index];
  }
  
  public static void prev()
  {
    int startIndex = index;
    
    do
    {
      index--;
      if(index < 0)
        index = count - 1;
      
    } while(items[index].type == TYP_STATIC_TEXT && startIndex != index);

    selectedItem = items[index];
  }

  /**
   * settings[i] is the option chosen for setting i, and settingTexts[i][j] is the text of option j
   * of setting i.
   */
  static byte[] settings;

  static byte[][][] settingTexts;
  
}
