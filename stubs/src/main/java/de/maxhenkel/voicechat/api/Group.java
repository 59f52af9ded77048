// Stand-in for the Simple Voice Chat API's Group (the add-on can't be had here): a voice group, heard at any distance.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    String getName();

    UUID getId();
}
