/*
 * Holds preference answers that are sent as body parameters, with each field name used as the
 * parameter name, so renaming a field changes what the server receives. flavor stays null, and
 * unsent, until it is set.
 */
package com.galrovel.emeiwei.login.pojo;

/**
 * Preference answers. The Boolean fields stay null (and are not sent) until their group is picked.
 */
public class Preferbean {

    /**
     * A primitive, so it is always sent, as 0 when unset.
     */
    private int id;

    /**
     * When set, String.valueOf sends it as the text "true" or "false".
     */
    private Boolean isSnacks;

    private Boolean isGreasy;

    private Boolean isEnterTainment;

    private Boolean isExercise;

    private String flavor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean getIsSnacks() {
        return isSnacks;
    }

    public void setIsSnacks(Boolean isSnacks) {
        this.isSnacks = isSnacks;
    }

    public Boolean getIsGreasy() {
        return isGreasy;
    }

    public void setIsGreasy(Boolean isGreasy) {
        this.isGreasy = isGreasy;
    }

    public Boolean getIsEnterTainment() {
        return isEnterTainment;
    }

    public void setIsEnterTainment(Boolean isEnterTainment) {
        this.isEnterTainment = isEnterTainment;
    }

    public Boolean getIsExercise() {
        return isExercise;
    }

    public void setIsExercise(Boolean isExercise) {
        this.isExercise = isExercise;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }
}
