// Stand-in for androidx.recyclerview's LinearLayoutManager: the RecyclerView stand-in always lays
// its rows out in a vertical list.
package androidx.recyclerview.widget

import android.content.Context

class LinearLayoutManager(context: Context) : RecyclerView.LayoutManager()
