/*
 * Hosts the recordings screen. When the view is created it loads every recording through Helper,
 * shows the count, and attaches a FileListAdapter that shares that list and this fragment's one
 * player. When the view is destroyed it stops the player, so playback ends with the screen.
 */
package com.zk.evpanalyser.files

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.zk.evpanalyser.R
import com.zk.evpanalyser.utils.AudioMediaPlayer
import com.zk.evpanalyser.utils.Helper

class FilesFragment : Fragment() {

    /**
     * The player is a field, so it outlives any single view and is reused when the view is
     * recreated.
     */
    private val mAudioMediaPlayer = AudioMediaPlayer()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = Helper.allRecordings(requireContext())
        requireView().findViewById<MaterialTextView>(R.id.tv_total_recording).text =
            getString(R.string._n_recordings, list.size)
        requireView().findViewById<RecyclerView>(R.id.rv_recordings).adapter =
            FileListAdapter(requireContext(), list, mAudioMediaPlayer) {
                requireView().findViewById<MaterialTextView>(R.id.tv_total_recording).text =
                    getString(R.string._n_recordings, list.size)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mAudioMediaPlayer.stopPlaying()
    }
}
