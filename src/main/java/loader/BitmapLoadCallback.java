package loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import transition.LoadRequest;

/** A Glide target that hands the loaded resource on with its request's transition (LoadRequest). */
public abstract class BitmapLoadCallback<T> extends CustomTarget<T> {
    @Override
    public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onResourceReady(resource, new LoadRequest(transition));
    }

    public abstract void onResourceReady(T resource, LoadRequest request);
}
