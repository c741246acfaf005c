// Stand-in for SuperBottomSheet (not served here), written from the app's calls: the app's
// BaseBottomSheetDialogFragment extends it and uses only Fragment / DialogFragment members
// (onCreateView, onViewCreated, onDestroy, show, dismiss), which material's
// BottomSheetDialogFragment already has.
package com.andrefrsousa.superbottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class SuperBottomSheetFragment : BottomSheetDialogFragment()
