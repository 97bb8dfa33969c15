// Part of the replacement for the app's city-guide server (stubs/cityguideserver), for local runs
// and tests: its user accounts, the user tokens it issues and the Facebook tokens exchanged for
// them. The replacement can't ask Facebook whose a Facebook token is, so every Facebook token
// signs in the account that the seed data links to Facebook.
package cityguideserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class Accounts {

    /** Lifetime of a user token: 30 days, in seconds. */
    static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    static class User {
        final int id;
        final String username;
        final String password;
        final String firstName;
        final String lastName;
        final boolean facebook;

        User(int id, String username, String password, String firstName, String lastName, boolean facebook) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.facebook = facebook;
        }
    }

    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
    private final Map<String, User> mTokens = new HashMap<String, User>();
    /** Expiry of each user token, in seconds since the epoch. */
    private final Map<String, Long> mExpiries = new HashMap<String, Long>();
    private final Map<String, User> mFacebookTokens = new HashMap<String, User>();
    private int mLastId;

    Accounts(CityData data) {
        for (String[] u : data.users) {
            add(Integer.parseInt(u[0]), u[1], u[2], u[3], u[4], "1".equals(u[5]));
        }
    }

    private User add(int id, String username, String password, String firstName, String lastName, boolean facebook) {
        User user = new User(id, username, password, firstName, lastName, facebook);
        mUsers.put(username, user);
        mLastId = Math.max(mLastId, id);
        return user;
    }

    /** The account with that name and password, or null. */
    synchronized User signIn(String username, String password) {
        User user = mUsers.get(username);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** A new account; null when the name is empty or taken. */
    synchronized User signUp(String username, String password, String firstName, String lastName) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0
                || mUsers.containsKey(username)) {
            return null;
        }
        return add(mLastId + 1, username, password, firstName, lastName, false);
    }

    /** The Facebook-linked account for a Facebook token, which is remembered; null for an empty token. */
    synchronized User exchangeFacebookToken(String facebookToken) {
        if (facebookToken == null || facebookToken.length() == 0) {
            return null;
        }
        for (User user : mUsers.values()) {
            if (user.facebook) {
                mFacebookTokens.put(facebookToken, user);
                return user;
            }
        }
        return null;
    }

    synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        mExpiries.put(token, System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
        return token;
    }

    synchronized long expiry(String token) {
        return mExpiries.get(token);
    }

    /** The user of a token that has not expired, else null. */
    synchronized User byToken(String token) {
        Long expires = token == null ? null : mExpiries.get(token);
        return expires != null && expires * 1000 > System.currentTimeMillis() ? mTokens.get(token) : null;
    }

    synchronized User byFacebookToken(String facebookToken) {
        return facebookToken == null ? null : mFacebookTokens.get(facebookToken);
    }
}
