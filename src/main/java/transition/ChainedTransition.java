/*
 * Plays three transitions one after another: disappearing views fade out, views that stay move or
 * resize, then appearing views fade in. The constructor builds the set.
 */
package transition;

import android.support.transition.TransitionSet;

public class ChainedTransition extends TransitionSet {

    public ChainedTransition(){
        setupTransitions();
    }

    private void setupTransitions(){
        // Change the ordering to get a different transition sequence
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new android.support.transition.Fade(android.support.transition.Fade.OUT))
                .addTransition(new android.support.transition.ChangeBounds())
                .addTransition(new android.support.transition.Fade(android.support.transition.Fade.IN));
    }
}
