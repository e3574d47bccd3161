package transition;

import android.support.transition.TransitionSet;

public class ChainedTransition extends TransitionSet {

    public ChainedTransition(){
        setupTransitions();
    }

    private void setupTransitions(){
        // Change the ordering to get a different transition sequence
        setOrdering(1);
        addTransition(new android.support.transition.Fade(2))
                .addTransition(new android.support.transition.ChangeBounds())
                .addTransition(new android.support.transition.Fade(1));
    }
}
