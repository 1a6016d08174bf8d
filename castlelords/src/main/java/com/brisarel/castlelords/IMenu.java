/*
 * Callbacks through which MenuItem reports setting changes, actions and menu openings.
 */
package com.brisarel.castlelords;

interface IMenu
{
  void settingChanged(int setting_id, byte setting_idx);
  void doAction(int action_id);
  
  void openMenu(int menu_id);
}
