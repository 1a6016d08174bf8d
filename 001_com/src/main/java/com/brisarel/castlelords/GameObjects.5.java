package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

public class GameObjects {

    public static int[] MORALE_CHANCES;
    public static int[] ENDURE_CHANCES = {100, 100, 100, 100, 100};
    public static int[] ENDURE_POINTS = {1, 2, 3, 4, 5};
    public static int[] BATTLECRY_CHANCES = {100, 100, 100, 100, 100};
    public static int[] BATTLECRY_POINTS = {1, 2, 3, 4, 5};
    public static int[] FEAR_CHANCES = {100, 100, 100, 100, 100};
    public static int[] FEAR_HP_POINTS = {1, 2, 3, 4, 5};
    public static int[] FEAR_COMBAT_POINTS = {1, 2, 3, 4, 5};
    public static int ENDURE_RATE = 2;


    public static int[][] upgradeUnitsPP;

    /**
     * Every level-indexed table is read at level - 1, so level must be 1 to 5. For example, level
     * 3 reads index 2.
     */
    public void performStackBonuses(Walker unit) {
        String performedBonusText = "";

        // Only the first matching bonus is performed, in this order of priority.
        if (((Person) unit).hasStackBonus(1) && GameObject.getChance(BATTLECRY_CHANCES[((GameObject) unit).level - 1])) {
            performedBonusText = CLLocales.getString("BATTLECRY");
        } else if (((Person) unit).hasStackBonus(2)) {
            performedBonusText = CLLocales.getString("BERSERK");
        } else if (((Person) unit).hasStackBonus(4) &&
                GameObject.getChance(ENDURE_CHANCES[((GameObject) unit).level - 1])) {
            performedBonusText = CLLocales.getString("ENDURE");
        } else if (((Person) unit).hasStackBonus(16)) {
            performedBonusText = CLLocales.getString("LOOT");
        } else if ( ((Person) unit).hasStackBonus(32) &&
                GameObject.getChance(MORALE_CHANCES[((GameObject) unit).level - 1])) {
            performedBonusText = CLLocales.getString("MORALE");
        } else if (((Person) unit).hasStackBonus(64)) {
            performedBonusText = CLLocales.getString("SOULFEAST");
        } else if (((Person) unit).hasStackBonus(128)) {
            performedBonusText = CLLocales.getString("NEGATE");
        } else if (((Person) unit).hasStackBonus(8) && GameObject.getChance(FEAR_CHANCES[((GameObject) unit).level - 1])) {
            performedBonusText = CLLocales.getString("FEAR");
        }

        // Berserk, loot, soulfeast and negate are granted whenever the unit has the bonus, even if
        // another bonus was announced. Battlecry, endure, morale and fear apply only if their text
        // was the one chosen above.
        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);
            if (temp instanceof Walker || temp instanceof Boss) {
                Person person = (Person) temp;
                // Same-side units get the supportive abilities. Units of the other side can only
                // receive fear.
                if (temp.ownedByBlue == ((GameObject) unit).isOwnedByBlue()) {
                    // The hasStackAbility checks keep each ability, and its stat gain, from being
                    // applied twice to the same unit.
                    if (((Person) unit).hasStackBonus(1) && !((Person) temp).hasStackAbility(1) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("BATTLECRY").toUpperCase())) {
                        person.addStackAbility(1);
                        person.powerPoints += BATTLECRY_POINTS[((GameObject) unit).level - 1];
                    }
                    if (((Person) unit).hasStackBonus(2) && !person.hasStackAbility(1048576)) {
                        person.addStackAbility(1048576);
                    }
                    if (((Person) unit).hasStackBonus(4) && !person.hasStackAbility(64) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("ENDURE").toUpperCase())) {
                        person.addStackAbility(64);
                        // At level 3 with ENDURE_RATE 2, this adds 3 * 2 = 6 hit points.
                        person.hitPoints += ENDURE_POINTS[((GameObject) unit).level - 1] * ENDURE_RATE;
                    }
                    if (((Person) unit).hasStackBonus(16) && !person.hasStackAbility(8)) {
                        person.addStackAbility(8);
                    }
                    if (((Person) unit).hasStackBonus(32) && !person.hasStackAbility(2) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("MORALE").toUpperCase())) {
                        person.addStackAbility(2);
                        // The level is capped at 5. A level 5 unit still gets the level 5 entry
                        // added.
                        if (((GameObject) person).level < 5) {
                            ((GameObject) person).level++;
                        }
                        // This reads the raised level. For example, a level 3 unit becomes level 4
                        // and receives upgradeUnitsPP[race][3] as both power and hit points.
                        person.powerPoints += upgradeUnitsPP[((GameObject) person).race][((GameObject) person).level - 1];
                        person.hitPoints += upgradeUnitsPP[((GameObject) person).race][((GameObject) person).level - 1];
                    }
                    if (((Person) unit).hasStackBonus(64) && !person.hasStackAbility(128)) {
                        person.addStackAbility(128);
                    }
                    if (((Person) unit).hasStackBonus(128) && !person.hasStackAbility(32)) {
                        person.addStackAbility(32);
                    }
                } else {
                    if (((Person) unit).hasStackBonus(8) && !person.hasStackAbility(16) && performedBonusText.toUpperCase().equals(CLLocales.getString("FEAR").toUpperCase())) {
                        person.addStackAbility(16);
                        person.makeFear(FEAR_HP_POINTS[((GameObject) unit).level - 1], FEAR_COMBAT_POINTS[((GameObject) unit).level - 1]);
                    }
                }
            }
        }

        if (performedBonusText.length() > 0) {
            // The message shows for 10 with type 3 for blue and 4 otherwise.
            addCenterText(performedBonusText, 10, ((GameObject) unit).ownedByBlue ? 3 : 4);
        }
    }

    class FlyingText {
        public String text;
        public int showTime, x, y, type;
        byte[] byte_text;

        public FlyingText(String text, int showTime, int x, int y, int type) {
            this.text = text;
            this.showTime = showTime;
            this.x = x;
            this.y = y;
            this.type = type;
            // Only type 2 uses the full font. Every other type is encoded for the number font.
            byte_text = convertToByteString(text, type != 2);
        }

    }

    class CenterText {
        public String text;
        public int showTime, x, y, type;
        byte[][] byte_text;

        public CenterText(String text, int showTime, int type) {
            this.text = text;
            this.showTime = showTime;
            // Centre texts always start at this fixed position, and the text is wrapped to the
            // screen width.
            x = 120;
            y = 73;
            this.type = type;
            byte_text = CLImageTracker.font_anouncements.splitText(convertToByteString(text, false), XCanvas.WIDTH);
        }
    }

    // Maps a character to its glyph index in the full font, or -1 if it has none.
    static byte convertCharToByte(char c) {
        // Upper case maps to 0-25, lower case to 26-51, digits to 52-61 and the listed punctuation
        // to 62-72. For example, 'c' gives 2 + 26 = 28. A space or any other character gives -1.
        byte value;
        if (c >= 'A' && c <= 'Z') {
            value = (byte) (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            value = (byte) (c - 'a' + 26);
        } else if (c >= '0' && c <= '9') {
            value = (byte) (c - '0' + 52);
        } else
            switch (c) {
                case '!':
                    value = 67;
                    break;
                case '\'':
                    value = 72;
                    break;
                case '/':
                    value = 71;
                    break;
                case '>':
                    value = 70;
                    break;
                case '<':
                    value = 69;
                    break;
                case '?':
                    value = 68;
                    break;
                case ':':
                    value = 66;
                    break;
                case '+':
                    value = 62;
                    break;
                case '-':
                    value = 63;
                    break;
                case '.':
                    value = 64;
                    break;
                case ',':
                    value = 65;
                    break;
                default:
                    value = -1;
                    break;
            }
        return value;
    }

    // With justNumbers only digits, '+' and '-' are mapped (for the number font).
    static byte[] convertToByteString(String text, boolean justNumbers) {
        // The result has one byte per character, so an empty string gives an empty array. Unmapped
        // characters stay in place as -1.
        byte[] byte_text = new byte[text.length()];

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            byte value;
            if (justNumbers) {
                // In the number font, "+15" becomes {10, 1, 5}.
                if (c >= '0' && c <= '9') {
                    value = (byte) (c - '0');
                } else
                    switch (c) {
                        case '+':
                            value = 10;
                            break;
                        case '-':
                            value = 11;
                            break;
                        default:
                            value = -1;
                            break;
                    }
            } else {
                value = convertCharToByte(c);
            }
            byte_text[i] = value;
        }

        return byte_text;
    }

}
