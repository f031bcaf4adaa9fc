/*
 * Callbacks for the avatar page: the list of choices, a save confirmation along with the saved
 * URL, or an error text.
 */
package com.dalterio.module.account.contract.avatar;

import com.dalterio.module.account.model.AvatarItem;
import java.util.ArrayList;

/**
 * 头像设置视图
 */
public interface AvatarView {
    void setPresenter(AvatarPresenter presenter);
    void showAvatars(ArrayList<AvatarItem> avatars);
    void onAvatarSaved(String message, String url);
    void showError(String msg);
}
