/*
 * Builds onboarding analytics events. Each static factory creates an event with one of the integer
 * kinds and, for the prompt and credential steps, adds a "type" attribute naming the variant. The
 * constructor and put are private, so the factories are the only way to get an instance. The two
 * getters then expose the kind and the attribute map to whatever reports the event.
 */
package com.taldarex.seene.android.events;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Steps of a new user's way in: the walkthrough, the log in and sign up prompts, and their
 * outcome.
 */
public final class OnboardingEvent {

    public static final int AUTH_PROMPT = 0;
    public static final int AUTH_CREDENTIALS = 1;
    public static final int AUTH_COMPLETE = 2;
    public static final int ONBOARDING_COMPLETE = 3;
    public static final int SIGNUP_ERROR = 4;
    public static final int PRIVACY_CLICK = 5;
    public static final int TOS_CLICK = 6;
    public static final int WALKTHROUGH_SKIP = 7;

    public static final String KEY_TYPE = "type";

    private final int kind;
    /**
     * ArrayMap holds the few attributes in little memory. Factories that add no type leave it
     * empty, and getAttributes returns this same map, not a copy.
     */
    private final Map<String, String> attributes = new ArrayMap<String, String>();

    private OnboardingEvent(int kind) {
        this.kind = kind;
    }

    /**
     * Returns this so a factory can attach the attribute to the new event in one expression. A
     * second put with the same key replaces the earlier value.
     */
    private OnboardingEvent put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public static OnboardingEvent logInPrompt() {
        // Log in and sign up share the AUTH_PROMPT kind and differ only in the attribute, for
        // example kind 0 with type=login versus kind 0 with type=signup.
        return new OnboardingEvent(AUTH_PROMPT).put(KEY_TYPE, "login");
    }

    public static OnboardingEvent signUpPrompt() {
        return new OnboardingEvent(AUTH_PROMPT).put(KEY_TYPE, "signup");
    }

    public static OnboardingEvent nativeAuthEvent() {
        return new OnboardingEvent(AUTH_CREDENTIALS).put(KEY_TYPE, "native");
    }

    public static OnboardingEvent authComplete() {
        return new OnboardingEvent(AUTH_COMPLETE);
    }

    public static OnboardingEvent onboardingComplete() {
        return new OnboardingEvent(ONBOARDING_COMPLETE);
    }

    public static OnboardingEvent signupGeneralError() {
        return new OnboardingEvent(SIGNUP_ERROR);
    }

    public static OnboardingEvent skipWalkthrough() {
        return new OnboardingEvent(WALKTHROUGH_SKIP);
    }

    public int getKind() {
        return kind;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "OnboardingEvent{kind=" + kind + ", attributes=" + attributes + "}";
    }
}
