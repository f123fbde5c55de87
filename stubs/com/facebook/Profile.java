/* Stand-in for Facebook's profile (facebook-core), here so the code runs: nobody is logged in to Facebook here. */
package com.facebook;

public final class Profile {
    private String name;

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getName() {
        return name;
    }
}
