package events;

import it.edo.models.Profile;

/**
 * A profile from EdoApiClient.getProfile, or the stored one, with a tag.
 */
public class ProfileLoadedEvent {
    public final Profile profile;
    public final String tag;

    public ProfileLoadedEvent(Profile profile, String tag) {
        this.profile = profile;
        this.tag = tag;
    }
}
