/*
 * Shows the saved recordings as rows, each with a waveform, play and pause buttons, and a popup
 * menu for sharing or deleting. All rows share one player and one adapter field, playingPosition,
 * which holds the index of the playing row or -1. Button clicks change that field and call
 * notifyItemChanged on the old and new rows, so rebinding sets each row's buttons and decides
 * which holder gets the player's progress listener. Deleting removes the item from the list the
 * caller passed in, shifts playingPosition to match, and reports the new count through
 * fileDeleted.
 */
package com.zk.evpanalyser.files

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.utils.AudioMediaPlayer
import com.zk.evpanalyser.utils.Helper
import java.io.File
import java.io.FileInputStream
import rm.com.audiowave.AudioWaveView

/**
 * The files list is the caller's own list, and delete removes items from it directly. fileDeleted
 * receives the list's size after a removal.
 */
class FileListAdapter(
    val context: Context,
    val files: ArrayList<FileModel>,
    private val mAudioPlayer: AudioMediaPlayer,
    private val fileDeleted: (Int) -> Unit,
) :
    RecyclerView.Adapter<FileListAdapter.ViewHolder>() {

    /**
     * Set by play, cleared by pause, completion or deleting the playing row, and decremented when
     * an earlier row is deleted.
     */
    private var playingPosition = -1

    init {
        // When playback ends, reset the row that was playing
        mAudioPlayer.mAudioCompleteListener = {
            val pos = playingPosition
            playingPosition = -1
            notifyItemChanged(pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view type is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(files[position])
    }

    override fun getItemViewType(position: Int): Int {
        // Every row has the same type. The layout id doubles as the view type so
        // onCreateViewHolder needs no mapping.
        return R.layout.row_recordings
    }

    /**
     * mParent is the adapter, used for the shared play state, the player and the context.
     */
    inner class ViewHolder(itemView: View, private val mParent: FileListAdapter) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are recycled, so every bind resets the waveform, both buttons' visibility and
         * the listeners from scratch.
         */
        fun bindView(fileModel: FileModel) {
            val file = File(fileModel.filePath)
            val tvName = itemView.findViewById<MaterialTextView>(R.id.tv_rec_name)
            tvName.text = file.name
            val tvDate = itemView.findViewById<MaterialTextView>(R.id.tv_rec_date)
            tvDate.text = fileModel.createdDateString
            // Progress and scaled data are cleared first so nothing from the row this holder
            // showed before remains.
            itemView.findViewById<AudioWaveView>(R.id.wave).progress = 0f
            itemView.findViewById<AudioWaveView>(R.id.wave).scaledData = byteArrayOf()
            // Reads the whole recording file into memory and hands its bytes to the waveform view.
            itemView.findViewById<AudioWaveView>(R.id.wave)
                .setRawData(Helper.convertStreamToByteArray(FileInputStream(file))!!)
            itemView.findViewById<ShapeableImageView>(R.id.btn_play).setOnClickListener {
                // The old index is read before it is overwritten so both rows can be rebound. For
                // example, if row 2 is playing and play is tapped on row 5, row 5 shows pause and
                // row 2 goes back to play.
                val oldPosition = mParent.playingPosition
                mParent.playingPosition = adapterPosition
                mParent.mAudioPlayer.handleAudio(fileModel)
                mParent.notifyItemChanged(adapterPosition)
                mParent.notifyItemChanged(oldPosition)
                (mParent.context as? MainActivity)?.actionPerformed()
            }

            itemView.findViewById<ShapeableImageView>(R.id.btn_pause).setOnClickListener {
                // Stopping also drops the progress listener, so no holder keeps updating a
                // waveform after pause.
                val oldPosition = mParent.playingPosition
                mParent.playingPosition = -1
                mParent.mAudioPlayer.stopPlaying()
                mParent.mAudioPlayer.mProgressListener = null
                mParent.notifyItemChanged(oldPosition)
                (mParent.context as? MainActivity)?.actionPerformed()
            }

            // Only the row bound at the playing position installs the progress listener, so
            // waveform updates follow whichever holder shows that row after recycling; a holder
            // recycled to another row before that no longer advances.
            if (mParent.playingPosition == adapterPosition) {
                itemView.findViewById<ShapeableImageView>(R.id.btn_play).visibility = View.INVISIBLE
                itemView.findViewById<ShapeableImageView>(R.id.btn_pause).visibility = View.VISIBLE
                // The progress value is applied to the waveform as a float, unchanged.
                mParent.mAudioPlayer.mProgressListener = { progress: Int, currentDuration: Int ->
                    if (mParent.playingPosition == adapterPosition)
                        itemView.findViewById<AudioWaveView>(R.id.wave).progress = progress.toFloat()
                }
            } else {
                itemView.findViewById<ShapeableImageView>(R.id.btn_play).visibility = View.VISIBLE
                itemView.findViewById<ShapeableImageView>(R.id.btn_pause).visibility =
                    View.INVISIBLE
                // Rows that are not playing show the play button and an empty progress bar.
                itemView.findViewById<AudioWaveView>(R.id.wave).progress = 0f
            }

            itemView.findViewById<ImageView>(R.id.iv_rec_meunu).setOnClickListener {
                // adapterPosition is read when the menu icon is tapped, so it reflects deletions
                // made since this row was bound.
                showPopup(it, fileModel, adapterPosition)
            }

            // Tapping the row sends its model to MainActivity for analysis. Nothing happens if the
            // context is some other kind.
            itemView.setOnClickListener {
                (mParent.context as? MainActivity)?.selectAudioForAnalysis(fileModel)
            }

        }

        /**
         * position is fixed when the popup opens, and the delete branch uses it for the list, the
         * play index and the notification. Returning true marks an item as handled, and false
         * leaves unknown items unhandled.
         */
        private fun showPopup(v: View, file: FileModel, position: Int) {
            val popup = PopupMenu(mParent.context, v)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.share -> {
                            Helper.shareRecording(mParent.context, file.filePath)
                            true
                        }

                        R.id.delete -> {
                            (mParent.context as? MainActivity)?.actionPerformed()
                            // The file is deleted from storage before the list and the play index
                            // are updated.
                            Helper.deleteFile(file.filePath)
                            // The playing row moves up with the rows below it; a deleted one stops.
                            if (position == mParent.playingPosition) {
                                mParent.playingPosition = -1
                                mParent.mAudioPlayer.stopPlaying()
                                mParent.mAudioPlayer.mProgressListener = null
                            } else if (position < mParent.playingPosition) mParent.playingPosition--
                            mParent.files.removeAt(position)
                            mParent.fileDeleted(mParent.files.size)
                            // Only the removal is signalled, so the rows below shift without being
                            // rebound.
                            mParent.notifyItemRangeRemoved(position, 1)
                            true
                        }

                        else -> {
                            false
                        }
                    }

                }

            })
            popup.menuInflater.inflate(R.menu.files_option_menu, popup.menu)
            popup.show()
        }
    }
}
