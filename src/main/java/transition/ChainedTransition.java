package transition;

import android.support.transition.l_2;

public class ChainedTransition extends l_2 {

    public ChainedTransition(){
        setupTransitions();
    }

    private void setupTransitions(){
        // Change the ordering to get a different transition sequence
        o0(1);
        h0(new android.support.transition.c_2(2))
                .h0(new android.support.transition.b_2())
                .h0(new android.support.transition.c_2(1));
    }
}
