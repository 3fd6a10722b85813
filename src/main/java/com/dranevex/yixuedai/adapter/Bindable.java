/*
 * Lets an adapter pass a view holder its data and adapter position through one typed call.
 */
package com.dranevex.yixuedai.adapter;

public interface Bindable<T> {

	void bind(T data, int position);

}
