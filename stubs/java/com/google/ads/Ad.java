// Stand-in for the AdMob SDK's Ad: no ad service reaches this machine.
package com.google.ads;

public interface Ad {
	void stopLoading();
}
