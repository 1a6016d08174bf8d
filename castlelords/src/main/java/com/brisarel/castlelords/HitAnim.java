package com.brisarel.castlelords;

/**
 * One hit animation: its kind, current frame and screen position.
 */
class HitAnim
{
  byte type; // animation type
  byte frame_idx; // actual animation frame 
  int x, y; // position of hit
  
  
}
