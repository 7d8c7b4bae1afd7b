/*
 * Turns an order-progress state code into a mipmap resource id for a status display, choosing
 * between two icon variants per state. It holds no fields, so one instance can serve any number of
 * calls.
 */
package com.galrovel.emeiwei.order.action;

import com.galrovel.emeiwei.R;

public class DispatchAction {

    // Maps an order state to its icon; the latest state uses the non-"_b" variant
    public int dispatchId(int stateCode,boolean islast){

        // Fallback for codes outside 0 to 8, such as -1 or 9, which return the commit "_b" icon
        // whatever islast says.
        int id = R.mipmap.order_status_commit_b;

        // Example: dispatchId(4, true) matches case 4 and returns order_status_dis, while
        // dispatchId(4, false) returns order_status_dis_b.
        switch (stateCode){
            case 0:
                id=  islast?R.mipmap.order_status_commit:R.mipmap.order_status_commit_b;
                break;
            case 1:
                id=  islast?R.mipmap.order_status_hander:R.mipmap.order_status_hander_b;
                break;
            case 2:
                id=  islast? R.mipmap.order_status_auto:R.mipmap.order_status_auto_b;
                break;
            case 3:
                id=   islast?R.mipmap.order_status_pay:R.mipmap.order_status_pay_b;
                break;
            case 4:
                id=   islast? R.mipmap.order_status_dis:R.mipmap.order_status_dis_b;
                break;
            case 5:
                id=   islast? R.mipmap.order_status_complete:R.mipmap.order_status_complete_b;
                break;
            case 6:
                id=  islast? R.mipmap.order_status_refund:R.mipmap.order_status_refund_b;
                break;
            case 7:
                id=   islast? R.mipmap.order_status_envaluted:R.mipmap.order_status_envaluted_b;
                break;
            case 8:
                id=  islast? R.mipmap.order_status_waiting:R.mipmap.order_status_waiting_b;
                break;
        }

        return id;

    }

}
