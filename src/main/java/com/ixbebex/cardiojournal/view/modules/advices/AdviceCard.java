/*
 * Wraps one advice type together with its enum ordinal, which is captured once at construction and
 * never updated.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

class AdviceCard {
    private int typeOrdinal;
    public AdviceTypes type;

    public AdviceCard(AdviceTypes type) {
        typeOrdinal = type.ordinal();
        this.type = type;
    }

    public int getTypeOrdinal() {
        return typeOrdinal;
    }

    public AdviceTypes getType() {
        return type;
    }
}
