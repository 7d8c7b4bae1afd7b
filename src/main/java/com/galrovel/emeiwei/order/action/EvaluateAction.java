package com.galrovel.emeiwei.order.action;

public class EvaluateAction {

    // Maps a 1-5 rating to its label; other values give an empty string
    public String dispatch(int type){

        // Starts empty so callers get "" rather than null for values outside 1-5, such as 0.
        String label="";
        switch (type){
            case 1:
                label= "很差";
                break;
            case 2:
                label= "差";
                break;
            case 3:
                label= "还行";
                break;
            case 4:
                label= "不错";
                break;
            case 5:
                label= "很好很强大";
                break;
        }
        return label;
    }

}
