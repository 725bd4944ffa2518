// Stand-in for an outside material tab-strip library (listener); not the real library.
package com.example.material_lib;

public interface MaterialTabListener {
	void onTabSelected(MaterialTab tab);

	void onTabReselected(MaterialTab tab);

	void onTabUnselected(MaterialTab tab);
}
