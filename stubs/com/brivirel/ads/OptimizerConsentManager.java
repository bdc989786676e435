/* Stand-in for the ads SDK's consent manager. */
package com.brivirel.ads;
import javax.inject.*;

public class OptimizerConsentManager { @Inject public OptimizerConsentManager() {} }
