/*
 * Reads liveness-check preferences and turns them into numbers: a difficulty level from the
 * default shared preferences, and an action order where 0 is blink, 1 mouth, 2 yaw and 3 nod.
 * getSequencesInt fixes blink first and shuffles the rest through getRandomArr. getSequencesInt2
 * builds the order from a space-separated word list kept in its own preferences file. Stored words
 * are compared with localized string resources, so stored values must equal those resource texts.
 */
package com.talrirel.common.veriface.liveness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrirel.common.veriface.R;

import java.util.Random;

public enum Settings {
    INSTANCE;

    /**
     * @return difficulty level: 1 easy, 2 normal, 3 hard, 4 hell, -1 for an unknown setting
     */
    public int getDifficulty(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the normal text is used, so a fresh install yields 2.
        String difficulty = preferences.getString("comlexity", context.getString(R.string.normal));
        if (context.getString(R.string.easy).equals(difficulty)) {
            return 1;
        } else if (context.getString(R.string.normal).equals(difficulty)) {
            return 2;
        } else if (context.getString(R.string.hard).equals(difficulty)) {
            return 3;
        } else if (context.getString(R.string.hell).equals(difficulty)) {
            return 4;
        }
        // Unknown setting: return an invalid value.
        return -1;
    }

    public int[] getSequencesInt(Context context) {
        int[] sequence = new int[4];
        sequence[0] = 0;
        /**
         * 0 ：  BLINK ; 1 ： MOUTH    ；  2 ： YAW  ;  3 ：NOD ;
         * BLINK first, the others in random order.
         */
        int[] others = new int[]{1, 2, 3};
        // getRandomArr reorders the array in place, so the result is always some order of 1, 2 and
        // 3; for example {3, 1, 2} gives the sequence {0, 3, 1, 2}.
        others = getRandomArr(others);
        for (int i = 1; i <= 3; i++) {
            sequence[i] = others[i - 1];
        }

        return sequence;
    }

    /**
     * shuffle传入数组被打乱后的数组
     */
    public static int[] getRandomArr(int[] source) {
        int len = source.length;
        Random rand = new Random();
        for (int pos = 0; pos < len; pos++) {
            // Each position swaps with a random index anywhere in the array, possibly itself; an
            // empty array is returned unchanged.
            int num = rand.nextInt(len);
            int temp = source[pos];
            source[pos] = source[num];
            source[num] = temp;

        }
        return source;
    }

    /**
     * 0 ：  BLINK ; 1 ： MOUTH    ；  2 ： YAW  ;  3 ：NOD ;
     */
    public int[] getSequencesInt2(Context context) {
        String sequence = context.getSharedPreferences("detectList", Context.MODE_PRIVATE).getString("detectList", "BLINK MOUTH NOD YAW");
        // Splitting on runs of whitespace turns the default into four words; a word matching none
        // of the four resources leaves its slot at the int default 0.
        String[] sequenceAction = sequence.split("\\s+");
        int[] sequenceInt = new int[sequenceAction.length];
        for (int i = 0; i < sequenceAction.length; i++) {
            if (context.getString(R.string.blink).equals(sequenceAction[i])) {
                int BLINK = 0;
                sequenceInt[i] = BLINK;
            } else if (context.getString(R.string.mouth).equals(sequenceAction[i])) {
                int MOUTH = 1;
                sequenceInt[i] = MOUTH;
            } else if (context.getString(R.string.yaw).equals(sequenceAction[i])) {
                int YAW = 2;
                sequenceInt[i] = YAW;
            } else if (context.getString(R.string.nod).equals(sequenceAction[i])) {
                int NOD = 3;
                sequenceInt[i] = NOD;
            }
        }
        return sequenceInt;
    }
}
