package com.pelverix.model;

import java.io.Serializable;

/**
 * A read-aloud voice: engine name, shown name, and "1" when it is the default.
 */
public class SpeakerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String nickname;
    private String selected;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getSelected() { return selected; }
    public void setSelected(String selected) { this.selected = selected; }
}
