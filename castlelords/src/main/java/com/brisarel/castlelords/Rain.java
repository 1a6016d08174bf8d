/*
 * Animates a slanted shower of stone, blood or fire drops over one side of the battlefield for a
 * limited time. The constructor lays drops on a grid of rows between the menu line and y 213, each
 * row shifted along the slant, and every drop has fixed-point coordinates with 8 fractional bits.
 * runRain moves each drop along the dx/dy slope and sends it back to the top when it reaches the
 * bottom, drawRain paints the drops by size, and isOver reports when the time has run out.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

class Rain {
		// drop positions and speeds are fixed point with 8 fractional bits
		int[] x;
		int[] y;
		byte[] drop_size;
		short[] drop_speeds;
		int dx;
		int dy;
		
		int rain_width;
		int rain_x;			
		byte rain_type;
		int transform = 0;
	    int time;
	    
	    public Rain(byte rtype, int rx, int width, boolean playerSide, int time) {
	    	rain_type = rtype;
	        // Shared fall speed limits scale with the stronghold image height and the frame step;
	        // the maximum is larger because its divisor is smaller.
	        CLGameCanvas.DROP_MAX_SPEED = (( WarlordsCastles.imageTracker.getImageForStronghold(2).getHeight() * XCanvas.DT)<<8)  / (800);
			CLGameCanvas.DROP_MIN_SPEED = (( WarlordsCastles.imageTracker.getImageForStronghold(2).getHeight() * XCanvas.DT)<<8)  / (1100);
	    	
  	        this.time = time;
	    	rain_width = width;
	    	int w = CLImageTracker.drops.getWidth(rain_type, 2);
	    	// Each known type replaces this count. Stone and blood space drops three widths apart,
	    	// so with a width of 120 and a drop width of 10, a line holds 4 drops; fire drops are
	    	// one width apart, giving 12.
	    	int drops_per_line = (rain_width << 8) / w;
	    	
	        switch (rain_type) {
	        	case CLGameCanvas.RAIN_STONE: 
	        		dx = 23;
	        		dy = 64;
	        		drops_per_line = (rain_width << 8) / ((w << 8) + (w << 9));
	        		break;
	        	case CLGameCanvas.RAIN_BLOOD: 
	        		dx = 41;
	        		dy = 59;
	        		drops_per_line = (rain_width << 8) / ((w << 8) + (w << 9));
	        		break;
	        	case CLGameCanvas.RAIN_FIRE: 
	        		dx = 31;
	        		dy = 59;
	        		drops_per_line = (rain_width << 8) / (w << 8);
	        		break;
	        }
	    	// Horizontal shift the slant covers over the height from the menu line to y 213, used
	    	// to place the band so that falling drops land next to the stronghold.
	    	int x_offset = (213 - CLGameCanvas.getMenuY()) * dx / dy;
	    	
	    	if (playerSide) {
	    		transform = Sprite.TRANS_MIRROR;
	    		// On the player's side the drop images are mirrored and the band starts at the
	    		// stronghold's width, moved back by the slant shift.
	    		rain_x = WarlordsCastles.imageTracker.getImageForStronghold(2).getWidth() - x_offset;
	    	}
	    	else {
	    		transform = Sprite.TRANS_NONE;
	    		// On the far side the band is placed against the far stronghold and dx is negated,
	    		// so the drops drift the other way.
	    		rain_x = 720 - rain_width + x_offset - WarlordsCastles.imageTracker.getImageForStronghold(2).getWidth();
	    		 dx = -dx;
	    	}
	    	int advance = (rain_width << 8) / drops_per_line;
	    	// fill vars x/y/speed
	    	int yy = CLGameCanvas.getMenuY()<<8;
	    	int rain_height = (213<<8) - yy;
	    	// Rows are two drop heights apart in fixed point.
	    	int h = CLImageTracker.drops.getHeight(rain_type, 2) << 9;
	    	int drop_lines = rain_height / h;
	    	 
	        x =  new int [drop_lines * drops_per_line];
	        y =  new int [drop_lines * drops_per_line];
	        drop_size = new byte [drop_lines * drops_per_line];
	        
	        drop_speeds = new short [drop_lines * drops_per_line];
	        int start_x = rain_x << 8;
	        // Each row starts further along the slant by the x distance covered over one row
	        // height, so the grid follows the falling direction.
	        int start_offset = dx * h / dy;
	        for (int i = 0, k = 0; i < drop_lines; i++, yy+=h, start_x += start_offset) {
	        	
	        	for (int j = 0, xx = start_x; j < drops_per_line; j++, k++, xx += (rain_width  << 8) / drops_per_line) {				
	        		addDrop(k, xx, yy, -1);
	        	}
	        }
		}
	    
	    void addDrop(int idx, int x, int y, int size) {
	    	// A size of -1 picks a random size from 0 to 2.
	    	if (size == -1) size = XCanvas.next_random(3);
	    	int w = CLImageTracker.drops.getWidth(rain_type, 2) << 7;
	    	int h = CLImageTracker.drops.getHeight(rain_type, 2) << 7;
	    	// Jitter of up to half the drop's width and height; shifting left by 7 is half a pixel
	    	// size in 8.8 fixed point.
	    	this.x[idx] = x + XCanvas.next_random(w);
	    	this.y[idx] = y + XCanvas.next_random(h);
	    	drop_size[idx] = (byte) size;
	    	
	    	// Size 0 falls at the minimum speed, 2 at the maximum and 1 midway; a small random
	    	// amount up to a fifth of the minimum is then added.
	    	switch (size) {
	    		case 0:
	    			drop_speeds[idx] = (short) CLGameCanvas.DROP_MIN_SPEED; break;
	    		case 1: 
	    			drop_speeds[idx] = (short) (CLGameCanvas.DROP_MIN_SPEED + ((CLGameCanvas.DROP_MAX_SPEED - CLGameCanvas.DROP_MIN_SPEED) >> 1));  break;
	    		case 2: drop_speeds[idx] = (short) CLGameCanvas.DROP_MAX_SPEED; break;
	    	}

	    	drop_speeds[idx] += XCanvas.next_random(CLGameCanvas.DROP_MIN_SPEED / 5);	    	
	    	
	    }
	    
	    public void runRain() {
	    	time -= XCanvas.DT;
	    	if (time > 0) {
	    		for (int i = 0; i < x.length; i++) {
	    			long speed = drop_speeds[i];
	    			// Splits the speed along the slope so that speed_y over speed_x equals dy over
	    			// dx and their combined length is the drop's speed.
	    			long speed_y = XCanvas.sqrt(speed * speed * dy * dy / (dy * dy + dx * dx));
	    			long speed_x = speed_y * dx / dy;
	    			
	    			x[i] += speed_x;
	    			y[i] += speed_y;
		    		
			    	// A drop whose bottom reaches y 213 comes back at the menu line at a random x
			    	// within the band, with a new random size.
			    	if ((y[i]>>8) + CLImageTracker.drops.getHeight (rain_type, drop_size[i]) >= 213)
			    		addDrop(i, (rain_x + XCanvas.next_random(rain_width))<<8, CLGameCanvas.getMenuY()<<8, -1);	    			
	    		}
	    	}
	    }
	    
	    public void drawRain(Graphics g) {
	    	CLImageTracker.drops.transform = transform;
			    		// Sizes are drawn from 0 to 2, so larger drops are painted over smaller
			    		// ones; x is shifted by the viewport scroll.
			    		for (int k = 0; k < 3; k++)
	    			for (int i = 0; i < x.length; i++)
	    			if (drop_size[i] == k)
	    				CLImageTracker.drops.drawSubImage(g, (x[i]>>8) - CLGameCanvas.viewport, (y[i]>>8), rain_type, k);
		}
	    
	    public boolean isOver() {
	    	if (time <= 0)
	    		System.out.println("Rain is over");
	    	if ( time <= 0) {
	    		return true;
	    	}

	    	else {
	    		return false;
	    	}
	    	
	    }
	}
