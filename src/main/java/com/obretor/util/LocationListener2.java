package com.obretor.util;

import android.location.Location;

public interface LocationListener2 {
	public void onLocation(Location location);
}
