/*
 * Enumerates the advice topics, each bound to three Android resource ids: a string array for its
 * text, a drawable for its picture and a color. Saved lists store the constant names, so renaming
 * a constant makes stored entries fail to load, while reordering only shifts the ordinal that
 * cards record.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

import com.ixbebex.cardiojournal.R;

public enum AdviceTypes {

            /**
             * Declaration order sets each ordinal, starting with SALT at 0 and ending with DOCTOR
             * at 12.
             */
            SALT(R.array.advice_salt, R.drawable.image_advice_salt,  R.color.SteelBlue),
            SMOKE(R.array.advice_smoke, R.drawable.image_advice_smoke,  R.color.DarkOrange),
           ALCOHOL(R.array.advice_alcohol, R.drawable.image_advice_alchogol, R.color.IndianRed),
            CALM(R.array.advice_calm, R.drawable.image_advice_calm, R.color.DarkGreen),
            FIRST(R.array.advice_first, R.drawable.image_advice_first, R.color.DarkOrange),
            INSTRUCTION(R.array.advice_instruction,  R.drawable.image_advice_instruction, R.color.VeryDarkGray),
            HEART(R.array.advice_heart,  R.drawable.image_advice_heart, R.color.DarkSeaGreen),
            MEAL(R.array.advice_meal,  R.drawable.image_advice_meal,  R.color.DarkSlateBlue),
            REPEAT(R.array.advice_repeat,  R.drawable.image_advice_repeat,  R.color.SteelBlue),
            SPORT(R.array.advice_sport, R.drawable.image_advice_sport, R.color.DarkMagenta),
            WEIGHT(R.array.advice_weight, R.drawable.image_advice_weight, R.color.DarkOrange),
            DIVERSITY(R.array.advice_diversity, R.drawable.image_advice_diversity, R.color.DarkRed),
            DOCTOR(R.array.advice_doctor, R.drawable.image_advice_doctor, R.color.DarkOrchid);
    public final int textResId;
    public final int imageResId;
    public final int colorResId;

    AdviceTypes(int textResId, int imageResId, int colorResId) {
        this.textResId = textResId;
        this.imageResId = imageResId;
        this.colorResId = colorResId;
    }
}
