/*
 * Picks the registrator for the chosen push provider. setProvider must be called before build().
 * JPUSH yields a JPushRegistrator; any other provider, including none set, yields a stub whose
 * register, update and unregister always throw.
 */
package com.htc.cs.pns.registrator;

import android.content.Context;

import com.htc.cs.pns.PnsPlatformSpecificAppComponents;
import com.htc.cs.pns.PnsPlatformSpecificResources;
import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.exception.RegistrationFailedException;
import com.htc.cs.pns.exception.UnregistrationFailedException;

/**
 * Gives the registrator of a push provider. Only JPush has one in this client; the others fail
 * every registration, which the services report and retry later.
 */
public class RegistratorBuilder {

    private Context mContext;
    private PushProvider mProvider;

    public RegistratorBuilder(Context context, PnsPlatformSpecificResources resources, PnsPlatformSpecificAppComponents components) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        mContext = context;
    }

    public RegistratorBuilder setProvider(PushProvider provider) {
        mProvider = provider;
        return this;
    }

    public Registrator build() {
        if (mProvider == PushProvider.JPUSH) {
            return new JPushRegistrator(mContext);
        }
        // Copied into a final local so the stub captures the provider at build time; a later
        // setProvider does not change a registrator already built.
        final PushProvider provider = mProvider;
        return new Registrator() {
            @Override
            public RegistrationCredentials register() throws RegistrationFailedException {
                // Thrown on every call, so callers handle an unsupported provider through the same
                // failure path as a failed registration.
                throw new RegistrationFailedException("Push provider '" + provider + "' is not supported.");
            }

            @Override
            public void update() throws RegistrationFailedException {
                throw new RegistrationFailedException("Push provider '" + provider + "' is not supported.");
            }

            @Override
            public void unregister() throws UnregistrationFailedException {
                throw new UnregistrationFailedException("Push provider '" + provider + "' is not supported.");
            }

            @Override
            public PushProvider getProvider() {
                // May be null if setProvider was never called or was given null.
                return provider;
            }
        };
    }
}
