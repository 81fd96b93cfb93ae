/*
 * Binds saved accounts to RecyclerView rows. Each avatar is loaded through Glide with a
 * center-crop and rounded-corner transformation, but only when the network is connected. A row
 * shows the selected indicator when its username equals the username of the account held by
 * InSaver.instance. Row taps and delete taps go to the AccountActionListener, each limited to one
 * call per 500 ms. The constructor list is copied into a mutable list that outside code can read
 * but only this class can reassign.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.Account

import insta.mate.saver.story.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import listener.AccountActionListener
import com.bumptech.glide.load.MultiTransformation

class AccountAdapter(
    private val context: Context,
    accounts: List<Account>,
    private val clickListener: AccountActionListener
) :
    RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {
    var accounts: MutableList<Account> = accounts.toMutableList()
        private set
    /**
     * Built once and shared by every bind. The radius is 50 dp converted to pixels, with a margin
     * of 0 and all four corners rounded.
     */
    private val imageTransformation: MultiTransformation<Bitmap> =
        MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(SizeUtils.dp2px(50f), 0, RoundedCornersTransformation.CornerType.ALL)
        )


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.b5, parent, false)
        return AccountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        // This is local to each bind call and captured by the click lambda, so the throttle
        // restarts whenever the holder is rebound.
        var clickTime: Long = 0
        val account = accounts[position]

        // When offline, no request is made and avatarView is not cleared, so a recycled holder
        // keeps the image it showed last.
        if (NetworkUtils.isConnected()) {
            Glide.with(context).load(account.image_url)
                .transform(imageTransformation).error(R.drawable.dr)
                .into(holder.avatarView)
        }
        // 设置用户名
        holder.nameText.text = account.username
        holder.usernameText.text = account.name

        // 检查是否为选中账号
        val currentAccount = InSaver.instance.account
        // If the current account is null or its username is empty, every row gets the unselected
        // drawable.
        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.username)
            && currentAccount.username == account.username
        ) {
            holder.selectedIndicator.setImageResource(R.drawable.cr)
        } else {
            holder.selectedIndicator.setImageResource(R.drawable.cq)
        }

        // 设置点击事件
        holder.rootLayout.setOnClickListener {
            val now = System.currentTimeMillis()
            // Example: the first tap passes because clickTime is 0. With taps at 1000 and 1300 ms,
            // the second is ignored since 300 is not greater than 500, and a tap at 1600 passes.
            if (now - clickTime > 500) {
                clickTime = now
                clickListener.onAccountSelected(account)
            }
        }
        var deleteClickTime: Long = 0
        holder.deleteButton.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - deleteClickTime > 500) {
                deleteClickTime = now
                clickListener.showConfirmDelete(account)
            }
        }
    }

    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView: ImageView = itemView.findViewById(R.id.gr)
        var usernameText: TextView = itemView.findViewById(R.id.q6)
        var nameText: TextView = itemView.findViewById(R.id.qe)
        var selectedIndicator: ImageView = itemView.findViewById(R.id.gq)
        var deleteButton: ImageView = itemView.findViewById(R.id.hc)
        var rootLayout: ConstraintLayout = itemView.findViewById(R.id.go)
    }
}
