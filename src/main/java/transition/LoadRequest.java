package transition;

import com.bumptech.glide.request.transition.Transition;

/** The transition Glide handed with a loaded resource (null when none applies). */
public class LoadRequest {
    private final Transition<?> transition;

    public LoadRequest(Transition<?> transition) {
        this.transition = transition;
    }

    public Transition<?> getTransition() {
        return transition;
    }
}
