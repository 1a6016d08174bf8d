/*
 * Base for projectiles that carry damage (powerPoints) and a bit-flag set of abilities.
 */
package com.brisarel.castlelords;

public abstract class Shot extends GameObject{

    public int type;
    public int powerPoints;//whoever is hit will be taken this off
    public int abilities;

    public Shot()
    {
        // With no arguments the shot sits at the origin on the blue side, with no gameObjects or
        // imageTracker.
        super(0,0,true,null,null);
    	powerPoints=0;
    }
    public Shot(int x,int y, int powerPoints, boolean blue, GameObjects gameObjects, CLImageTracker imageTracker)
    {
            super(x,y,blue,gameObjects,imageTracker);
			this.powerPoints=powerPoints;
    }

    public void setPowerPoints(int power)
    {
            powerPoints=power;
    }

    public int getPowerPoints()
    {
            return powerPoints;
    }

    public void setAbilities(int abilities)
    {
            this.abilities=abilities;
    }

    public void addAbility(int ability)
    {
            // OR-ing makes adding the same flag twice harmless.
            abilities = abilities | ability;
    }

    public boolean hasAbility(int ability)
    {
            // True only if every bit of the mask is set: with abilities 0b0100, a mask of 0b0110
            // gives false, and a mask of 0 always gives true.
            if((abilities & ability)==ability)
                    return true;
            return false;
    }
}
