/*
 * Pairs an id with a roll string, both given to the constructor and replaceable later through
 * setters, without any checks.
 */
package com.valdelio.data;

public class Roll {
    private String ids;
    private String rolls;

    public Roll(String id, String roll){
        this.ids = id;
        this.rolls = roll;
    }

    public String getId() {
        return ids;
    }

    public void setId(String id) {
        this.ids = id;
    }

    public String getRoll() {
        return rolls;
    }

    public void setRoll(String roll) {
        this.rolls = roll;
    }
}
