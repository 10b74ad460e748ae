/*
 * Parameter enums for regulation commands. Each one wraps an int or a String that value() returns,
 * and positions names the POSITION values by index.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class RegulateParm {

    public static final String CLOUD_SET = "";
    public static final String MODE_AI = "";
    public static final String MODE_YOGA = "";

    @Keep
    public enum POSTURE {
        POSTURE_BACK(1),
        POSTURE_SIDE(2);
        public int value;

        private POSTURE(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }

    @Keep
    public enum MODE {
        /**
         * 0 stops regulation and 1 to 5 select a mode.
         */
        MODE_REGULATE_STOP(0),
        MODE_REGULATE_AI(1),
        MODE_REGULATE_YOGA(2),
        MODE_REGULATE_MEDITATION(3),
        MODE_REGULATE_MUSICAL(4),
        MODE_REGULATE_WAVE(5);

        public int value;

        private MODE(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }


    @Keep
    public enum POSITION {
        /**
         * Each value matches its index in positions; for example, POSITION_HIP has value 3 and
         * positions[3] is "hip".
         */
        POSITION_ALL(0),
        POSITION_BACK(1),
        POSITION_WAIST(2),
        POSITION_HIP(3),
        POSITION_HEAD(4),
        POSITION_LEG(5);

        public int value;

        private POSITION(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }

    public static final String[] positions = {"all", "back", "waist", "hip", "head", "leg"};

    /**
     * Gears 1 to 10, each value equal to its suffix.
     */
    @Keep
    public enum GEAR {
        GEAR_1(1),
        GEAR_2(2),
        GEAR_3(3),
        GEAR_4(4),
        GEAR_5(5),
        GEAR_6(6),
        GEAR_7(7),
        GEAR_8(8),
        GEAR_9(9),
        GEAR_10(10);

        public int value;

        private GEAR(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }

    @Keep
    public enum ACTION_STRENGTH {
        /**
         * These values are the strings "low" and "high", not numbers.
         */
        LOW("low"),
        HIGH("high");

        public String value;

        private ACTION_STRENGTH(String value) {
            this.value = value;
        }

        @Keep
        public String value() {
            return this.value;
        }
    }


    /**
     * SWITCH_STATUS and CLOCKSWITCH both use 0 for off and 1 for on.
     */
    @Keep
    public enum SWITCH_STATUS {
        SWITCH_OFF(0),
        SWITCH_ON(1);
        public int value;

        private SWITCH_STATUS(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }

    @Keep
    public enum CLOCKSWITCH {
        SWITCH_OFF(0),
        SWITCH_ON(1);
        public int value;

        private CLOCKSWITCH(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }

    @Keep
    public enum BEDSIDE {
        /**
         * 0 is the left side, 1 the right side and 2 both sides.
         */
        BEDSIDE_LEFT(0),
        BEDSIDE_RIGHT(1),
        BEDSIDE_ALL(2);
        public int value;

        private BEDSIDE(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }


    /**
     * Reuses the OnceOrAlway strings, so AI_SWITCH_n's value equals OnceOrAlway.o[n].
     */
    @Keep
    public enum AISETTING {
        AI_SWITCH_1(OnceOrAlway.o1),
        AI_SWITCH_2(OnceOrAlway.o2),
        AI_SWITCH_3(OnceOrAlway.o3),
        AI_SWITCH_4(OnceOrAlway.o4);
        public String value;

        private AISETTING(String value) {
            this.value = value;
        }

        @Keep
        public String value() {
            return this.value;
        }
    }

    /**
     * Values 0 to 4; a value n from 1 to 4 indexes OnceOrAlway.o to the same string as
     * AISETTING.AI_SWITCH_n.
     */
    @Keep
    public enum AISWITCH {
        AI_SWITCH_0(0),
        AI_SWITCH_1(1),
        AI_SWITCH_2(2),
        AI_SWITCH_3(3),
        AI_SWITCH_4(4);
        public int value;

        private AISWITCH(int value) {
            this.value = value;
        }

        @Keep
        public int value() {
            return this.value;
        }
    }


}
