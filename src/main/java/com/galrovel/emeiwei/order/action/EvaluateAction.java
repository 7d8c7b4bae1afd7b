package com.galrovel.emeiwei.order.action;

public class EvaluateAction {

    // Maps a 1-5 rating to its label; other values give an empty string
    public String dispatch(int type){

        // Starts empty so callers get "" rather than null for values outside 1-5, such as 0.
        String context="";
        switch (type){
            case 1:
                context= "很差";
                break;
            case 2:
                context= "差";
                break;
            case 3:
                context= "还行";
                break;
            case 4:
                context= "不错";
                break;
            case 5:
                context= "很好很强大";
                break;
        }
        return context;
    }

}
