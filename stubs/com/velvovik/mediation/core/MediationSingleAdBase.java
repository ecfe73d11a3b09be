// Stand-in for the mediation host SDK's base of an ad that is its own loader; not the real SDK.
package com.velvovik.mediation.core;

public class MediationSingleAdBase extends MediationAdBase implements MediationAdLoader {
}
