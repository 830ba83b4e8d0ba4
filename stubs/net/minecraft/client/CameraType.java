package net.minecraft.client;

/** Stand-in for Minecraft's CameraType: the three camera views. */
public enum CameraType {
    FIRST_PERSON(true), THIRD_PERSON_BACK(false), THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean m_90612_() { return firstPerson; }
}
