package ads.listeners;

import android.os.IInterface;

/**
 * Ad events listener as carried across a binder. Only its binder is used here.
 */
public interface IAdListener extends IInterface {
}
