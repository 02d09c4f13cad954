/*
 * Wraps a single token string as a value: equals, hashCode and toString all depend only on that
 * token, so two instances holding equal tokens, or both null, compare equal and hash alike, and
 * can serve as interchangeable map keys.
 */
package com.google.firebase.a;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class d
{
    private String token;
    
    public d(final String token) {
        this.token = token;
    }
    
    public final String a() {
        return this.token;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof d)) {
            return false;
        }
        final d other = (d)o;
        return Objects.equal(this.token, other.token);
    }
    
    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { this.token });
    }
    
    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
