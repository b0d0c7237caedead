/*
 * Shows a reload screen whose reload icon, when tapped, hands control to the listener set through
 * setOnRefrechListener; the fragment does no reloading itself.
 */
package com.elrarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrarex.R;

public class RefreachFragment extends BaseFragment{
	
	private OnRefreachListener listener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.refreach_layout, container,false);
		
		ImageView ac=(ImageView) view.findViewById(R.id.reload);
		
		
		ac.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so setOnRefrechListener must be
				// called before the icon can be tapped.
				listener.refreach();
				
			}
		});
		
		return view;
	}
	
	
	public void setOnRefrechListener(OnRefreachListener listener){
		this.listener=listener;
	}
	
	public interface OnRefreachListener{
		public void refreach();
	}
	
}
