/*
 * Applies one tables.php reply to the room screen on the UI thread. A positive rdr value redirects
 * to the Masa table, either at once or after a one-second opponent preview handled by
 * RoomMasaRedirect. Otherwise a success reply updates the balance, level, win and loss counts,
 * every table row, the low-balance dialog and the pending invite card. Once the room's redirecting
 * flag is 1, set here or by RoomInviteResponse, each later reply is ignored. Unless an earlier
 * return is taken, handleBusyState and reloadVisiblePhotos run after every reply, even one that
 * failed to parse.
 */
package com.talravan.superpisti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RoomTablesResponse implements Runnable {
    final RoomTablesLoader loader;
    final String response;

    RoomTablesResponse(RoomTablesLoader loader, String response) {
        this.loader = loader;
        this.response = response;
    }

    public void run() {
        // i is reused: first the redirect table number, then the new balance, then a flag for
        // whether chatText matched a white player id, and last the inviter's db value.
        int i;
        JSONObject jSONObject;
        // Once a redirect has set redirecting to 1, every later response is ignored.
        if (loader.room.redirecting == 0) {
            int tableCount;
            try {
                jSONObject = new JSONObject(response);
                // Stays 0 unless a success reply reaches the table loop, so a reply without
                // success counts as fewer than two tables below.
                tableCount = 0;
                loader.room.roomMode = Integer.parseInt(jSONObject.getString("aplay").toString());
                loader.room.inviteHidden = Integer.parseInt(jSONObject.getString("hdfrbtn").toString());
                try {
                    if (loader.room.inviteHidden == 1) {
                        loader.room.campaignButton.setVisibility(View.GONE);
                        loader.room.inviteButton.setVisibility(View.GONE);
                    } else {
                        loader.room.campaignButton.setVisibility(View.VISIBLE);
                        // The invite button also needs a non-empty shortLink, even when invites
                        // are not hidden.
                        if (loader.room.shortLink.length() != 0) {
                            loader.room.inviteButton.setVisibility(View.VISIBLE);
                        } else {
                            loader.room.inviteButton.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Errors while updating the buttons do not stop the table update
                }
                // rdr above 0 is the table to send the player to, and every path in this branch
                // returns.
                i = Integer.parseInt(jSONObject.getString("rdr").toString());
                if (i > 0) {
                    loader.room.busyBar.setVisibility(View.VISIBLE);
                    loader.room.redirecting = 1;
                    // Removes pending refreshTask callbacks from refreshHandler before leaving.
                    loader.room.refreshHandler.removeCallbacks(loader.room.refreshTask);
                    // This needs waitingDialog to be non-null. The animated path is used only while
                    // that dialog shows and both opponent views exist. Otherwise the redirect
                    // happens at once.
                    if (loader.room.waitingDialog.isShowing() && loader.room.opponentNameView != null && loader.room.avatarView != null) {
                        // Any sound dialogPlayer is playing stops before okeymessage plays.
                        if (!(loader.room.dialogPlayer == null)) {
                            loader.room.dialogPlayer.stop();
                            loader.room.dialogPlayer.reset();
                        }
                        loader.room.handler.removeCallbacks(loader.room.cycleRunnable);
                        loader.room.playSound(R.raw.okeymessage, false);
                        i = Integer.parseInt(jSONObject.getString("rdr").toString());
                        String roomId = jSONObject.getString("rdrid").toString();
                        String roomName = jSONObject.getString("rdrname").toString();
                        String opponentName = jSONObject.getString("rdrrakip").toString();
                        String opponentPhoto = jSONObject.getString("rdrrakippo").toString();
                        String lowerLimit = jSONObject.getString("rdrlimit").toString();
                        loader.room.opponentNameView.setText(opponentName);
                        // A circle-cropped default photo of size 96 is built as the fallback
                        // avatar background, and the source bitmap is passed to recycleBitmap once
                        // the drawable exists.
                        Bitmap photo = BitmapFactory.decodeResource(loader.room.getResources(), R.drawable.photo);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(loader.room.getResources(), loader.room.circleCrop(photo, 96));
                        loader.room.recycleBitmap(photo);
                        // viewIds keys have the table number appended, so rdr 3 looks up
                        // "UserPhotoWhite3". If that key or its view is missing, the default photo
                        // is used; otherwise the table's white player photo background is copied.
                        if (loader.room.viewIds.get("UserPhotoWhite" + i) == null || loader.room.findViewById(loader.room.viewIds.get("UserPhotoWhite" + i).intValue()) == null) {
                            loader.room.avatarView.setBackgroundDrawable(bitmapDrawable);
                        } else {
                            loader.room.avatarView.setBackground(((ImageView) loader.room.findViewById(loader.room.viewIds.get("UserPhotoWhite" + i).intValue())).getBackground());
                        }
                        loader.room.avatarView.setImageResource(loader.room.getProfileDrawable(opponentPhoto));
                        // Built on the UI thread, so RoomMasaRedirect runs there after 1000 ms,
                        // and the return skips every update below.
                        Handler handler = new Handler();
                        RoomMasaRedirect redirect = new RoomMasaRedirect(this, roomId, roomName, lowerLimit, i);
                        handler.postDelayed(redirect, 1000);
                        return;
                    } else if (loader.room.hasPermissions(loader.room, loader.room.permissions)) {
                        Intent intent = new Intent(loader.room, Masa.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("roomid", jSONObject.getString("rdrid").toString());
                        intent.putExtra("roomname", jSONObject.getString("rdrname").toString());
                        intent.putExtra("altlimit", jSONObject.getString("rdrlimit").toString());
                        intent.putExtra("masanumarasi", Integer.parseInt(jSONObject.getString("rdr").toString()));
                        loader.room.startActivity(intent);
                        loader.room.finish();
                        return;
                    } else {
                        // Without permissions the room stays open with redirecting at 1, and later
                        // replies are ignored.
                        loader.room.showPermissionDialog();
                        return;
                    }
                }
                if (jSONObject.getString("sonuc").toString().equals("success")) {
                    JSONArray jSONArray;
                    loader.room.playerEmail = jSONObject.getString("nw").toString();
                    loader.room.playerId = jSONObject.getString("pw").toString();
                    loader.room.playerPhoto = jSONObject.getString("cw").toString();
                    // myp is the player's new balance, which is compared with the stored one.
                    i = Integer.parseInt(jSONObject.getString("myp").toString());
                    loader.room.inviteReward = Integer.parseInt(jSONObject.getString("odl").toString());
                    // A kmp of 0 sets campaignReady to 1, and any other value leaves it as it is.
                    if (Integer.parseInt(jSONObject.getString("kmp").toString()) == 0) {
                        loader.room.campaignReady = 1;
                    }
                    // A changed balance closes betDialog2 if it is showing.
                    if (loader.room.balance != i && loader.room.betDialog2 != null && loader.room.betDialog2.isShowing()) {
                        loader.room.betDialog2.dismiss();
                    }
                    // A lower balance shows kazandiniz2 with every "0" in it replaced by the new
                    // balance and stores the balance under "Hazine". A higher one starts the award
                    // screen, and an equal one stores nothing.
                    if (loader.room.balance > i) {
                        loader.room.serverApi.showToast(loader.room, loader.room.getString(R.string.kazandiniz2).replace("0", i + ""), Toast.LENGTH_SHORT);
                        SharedPreferences.Editor edit = loader.room.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit();
                        edit.putString("Hazine", i + "");
                        edit.apply();
                    } else if (loader.room.balance < i) {
                        // This already runs on the UI thread, so runOnUiThread runs
                        // RoomYouWinAward at once, before balance is updated below, and it still
                        // sees the old value. For example, an old balance of 5000 and a new one of
                        // 8000 give an award of 3000.
                        loader.room.runOnUiThread(new RoomYouWinAward(this, i));
                        SharedPreferences.Editor edit = loader.room.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit();
                        edit.putString("Hazine", i + "");
                        edit.apply();
                    }
                    loader.room.balance = i;
                    if (loader.room.coinsText != null) {
                        loader.room.coinsText.setText(loader.room.serverApi.formatNumber(loader.room.balance + ""));
                    }
                    // Level from the new balance: under 10,000 is 1, under 100,000 is 2, under
                    // 1,000,000 is 3, under 10,000,000 is 4, else 5. For example, 250,000 gives
                    // level 3.
                    if (loader.room.balance < 10000) {
                        loader.room.level = 1;
                    } else if (loader.room.balance < 100000) {
                        loader.room.level = 2;
                    } else if (loader.room.balance < 1000000) {
                        loader.room.level = 3;
                    } else if (loader.room.balance < 10000000) {
                        loader.room.level = 4;
                    } else {
                        loader.room.level = 5;
                    }
                    // With refreshStopped at 1, only balance and level are applied, and the rows,
                    // firstLoad, busy bar, handleBusyState and photo reload are all skipped.
                    if (loader.room.refreshStopped == 1) {
                        return;
                    }
                    loader.room.lowerLimit = Integer.parseInt(jSONObject.getString("altlimit").toString());
                    jSONArray = jSONObject.getJSONArray("tables");
                    // The order matters here: previousRows takes the previous currentRows
                    // before it is set to ",".
                    loader.room.previousRows = loader.room.currentRows;
                    loader.room.currentRows = ",";
                    tableCount = jSONArray.length();
                    // i now becomes 1 if any table's white id equals chatText.
                    i = 0;
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        int gameType = Integer.parseInt(jSONArray.getJSONObject(i2).getString("g").toString());
                        String whiteName = jSONArray.getJSONObject(i2).getString("w").toString();
                        String blackName = jSONArray.getJSONObject(i2).getString("b").toString();
                        String whiteId = jSONArray.getJSONObject(i2).getString("wid").toString();
                        String blackId = jSONArray.getJSONObject(i2).getString("bid").toString();
                        String whitePoints = jSONArray.getJSONObject(i2).getString("wp").toString();
                        String blackPoints = jSONArray.getJSONObject(i2).getString("bp").toString();
                        String whitePhoto = jSONArray.getJSONObject(i2).getString("wpo").toString();
                        String blackPhoto = jSONArray.getJSONObject(i2).getString("bpo").toString();
                        String whiteGames = jSONArray.getJSONObject(i2).getString("wg").toString();
                        String blackGames = jSONArray.getJSONObject(i2).getString("bg").toString();
                        String whiteWins = jSONArray.getJSONObject(i2).getString("ww").toString();
                        String blackWins = jSONArray.getJSONObject(i2).getString("bw").toString();
                        String whiteLosses = jSONArray.getJSONObject(i2).getString("wl").toString();
                        String blackLosses = jSONArray.getJSONObject(i2).getString("bl").toString();
                        int cardCount = Integer.parseInt(jSONArray.getJSONObject(i2).getString("crds").toString());
                        int tableFlag = Integer.parseInt(jSONArray.getJSONObject(i2).getString("brm").toString());
                        int whiteRank = Integer.parseInt(jSONArray.getJSONObject(i2).getString("wk").toString());
                        int blackRank = Integer.parseInt(jSONArray.getJSONObject(i2).getString("bk").toString());
                        // The value is inverted: an "a" of 1 gives 0, and any other number gives
                        // 1.
                        int inactive = Integer.parseInt(jSONArray.getJSONObject(i2).getString("a").toString()) == 1 ? 0 : 1;
                        int status = Integer.parseInt(jSONArray.getJSONObject(i2).getString("stt").toString());
                        // inviteFlag comes from a table where the user sits as white with no black
                        // player. With several such tables, the last one wins.
                        if (whiteId.equals(loader.room.userId) && blackId.equals("")) {
                            loader.room.inviteFlag = tableFlag;
                        }
                        // Win and loss counts come from a table where the user is white and are
                        // stored as strings, so the last matching table wins.
                        if (whiteId.equals(loader.room.userId)) {
                            loader.room.wins = Integer.parseInt(whiteWins);
                            loader.room.losses = Integer.parseInt(whiteLosses);
                            SharedPreferences.Editor edit = loader.room.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit();
                            edit.putString("Kazanmam", loader.room.wins + "");
                            edit.putString("Kaybetmem", loader.room.losses + "");
                            edit.apply();
                        }
                        if (loader.room.chatText.equals(whiteId)) {
                            i = 1;
                        }
                        // Rows are numbered from 1 in the order of the server's array.
                        loader.room.updatePlayerRow(i2 + 1, gameType, "", whiteName, blackName, whiteId, blackId, inactive, whitePoints, blackPoints, whitePhoto, blackPhoto, status, whiteGames, blackGames, whiteWins, blackWins, whiteLosses, blackLosses, cardCount, tableFlag, whiteRank, blackRank);
                    }
                    // If no table's white id matched chatText, an open betDialog2 is closed with a
                    // left-the-game toast naming bidText, unless adsShown is nonzero.
                    if (i == 0 && loader.room.betDialog2 != null && loader.room.adsShown == 0 && loader.room.betDialog2.isShowing()) {
                        loader.room.betDialog2.dismiss();
                        loader.room.serverApi.showToast(loader.room, loader.room.getString(R.string.terketmis).replace("xxx", loader.room.bidText), Toast.LENGTH_SHORT);
                    }
                    // Runs after every row has been updated, with previousRows holding the row
                    // list from the reply before.
                    loader.room.removeRows();
                    // lowBalanceDialog must already be non-null here. The dialog is rebuilt only while
                    // none is showing, and never for friendId.
                    if (loader.room.balance < loader.room.lowerLimit && !loader.room.userId.equals(loader.room.friendId) && !loader.room.lowBalanceDialog.isShowing()) {
                        // The rebuilt dialog is only created here, and nothing in this method
                        // shows it.
                        loader.room.lowBalanceDialog = new AlertDialog.Builder(loader.room, loader.room.dialogTheme).create();
                        loader.room.lowBalanceDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                        loader.room.lowBalanceDialog.setTitle(loader.room.getString(R.string.app_name));
                        loader.room.lowBalanceDialog.setMessage(loader.room.getString(R.string.bronzemasayagit2));
                        // Its only button finishes the room, and it cannot be cancelled.
                        loader.room.lowBalanceDialog.setButton(DialogInterface.BUTTON_POSITIVE, loader.room.getString(R.string.tmm), new RoomFinishOnClick(this));
                        loader.room.lowBalanceDialog.setCancelable(false);
                    }
                    loader.room.saveLevel();
                    Log.v("Sonuc daveteden", jSONObject.getString("daveteden").toString());
                    String inviterId = jSONObject.getString("daveteden").toString();
                    String tableId = jSONObject.getString("masaid").toString();
                    String inviterRank = jSONObject.getString("der").toString();
                    String inviterName = jSONObject.getString("dpn").toString();
                    String inviterGames = jSONObject.getString("dg").toString();
                    String inviterPoints = jSONObject.getString("dp").toString();
                    String inviterWins = jSONObject.getString("dw").toString();
                    String inviterLosses = jSONObject.getString("dl").toString();
                    String inviterPhoto = jSONObject.getString("dpht").toString();
                    i = Integer.parseInt(jSONObject.getString("db").toString());
                    // An empty inviter id clears any invite card and shows the avatar panel again.
                    if (inviterId.equals("")) {
                        loader.room.inviteCardPanel.removeAllViews();
                        loader.room.inviteCardPanel.setVisibility(View.GONE);
                        loader.room.avatarPanel.setVisibility(View.VISIBLE);
                    } else if (!(inviterId.equals("") || tableId.equals("") || loader.room.pendingInvite.equals(inviterId) || loader.room.dealCount != 0 || loader.room.adsShown != 0 || loader.room.waitingDialog.isShowing() || loader.room.level < loader.room.currentRoomId || loader.room.dailyBonus <= 0 || loader.room.busyBar.getVisibility() == View.VISIBLE || loader.room.pendingAction != 0 || loader.room.inviteCardPanel.getChildCount() != 0)) {
                        loader.room.inviteCardPanel.setVisibility(View.VISIBLE);
                        loader.room.avatarPanel.setVisibility(View.GONE);
                        // pendingAction 1 blocks further cards, and pendingInvite stops the same
                        // inviter from being shown on the next reply.
                        loader.room.pendingAction = 1;
                        loader.room.inviteCardPanel.addView(loader.room.buildPlayerCard(inviterRank, inviterName, inviterGames, inviterPoints, inviterWins, inviterLosses, inviterPhoto, tableId, inviterId, i));
                        loader.room.pendingInvite = inviterId;
                        loader.room.playSound(R.raw.okeymessage, false);
                    }
                }
                // firstLoad is 2 only after an earlier response, so the first load never opens
                // the friend invite dialog.
                if (loader.room.firstLoad == 2 && tableCount < 2) {
                    loader.room.showFriendInviteDialog();
                }
                loader.room.firstLoad = 2;
                loader.room.busyBar.setVisibility(View.GONE);
                loader.room.winnersButton.setVisibility(View.VISIBLE);
            } catch (JSONException jSONException) {
                // A JSON error still reaches handleBusyState below, but firstLoad and the busy bar
                // stay unchanged.
                if (loader.showError == 1) {
                    loader.room.serverApi.showToast(loader.room, loader.room.getString(R.string.hataolustu), Toast.LENGTH_SHORT);
                }
            }
            loader.room.handleBusyState();
            loader.room.reloadVisiblePhotos();
        }
    }
}
