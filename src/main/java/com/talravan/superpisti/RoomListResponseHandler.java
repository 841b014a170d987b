/*
 * Turns one JSON reply from gamerooms.php into changes on the GameRooms screen, reading and
 * writing its fields directly through fetcher.outer. A positive rdr sends the player straight to
 * that table in Masa. Otherwise a success reply updates the coin total, the level, the
 * reward-video and campaign flags, the player counts for the five tiers and the player's own-table
 * details. RoomListFetcher posts it to the UI thread, and it in turn runs WinAwardRunnable, which
 * must read Hazinem before this handler overwrites it. Unless it redirects or finds paused set, it
 * ends with the daily wheel check and the campaign dialog.
 */
package com.talravan.superpisti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies one gamerooms.php response on the UI thread, and does nothing once dataloaded is
 * nonzero.
 */
class RoomListResponseHandler implements Runnable {
    final RoomListFetcher fetcher;
    final String response;
    RoomListResponseHandler(RoomListFetcher listFetcher, String responseText){
        fetcher=listFetcher;
        response=responseText;
    }
    public void run()
    {
        // dataloaded becomes 1 when redirecting to a table, so responses that arrive after that
        // are ignored.
        if (fetcher.outer.dataloaded==0)
        {
            try {
                JSONObject json = new JSONObject(response);
                // hdfrbtn 1 hides the invite button; otherwise it is shown only when shortlink is
                // non-empty. Any exception from the button code is swallowed so the rest of the
                // response is still applied.
                fetcher.outer.inviteHidden=Integer.parseInt(json.getString("hdfrbtn").toString());
                try
                {
                    if (fetcher.outer.inviteHidden==1)
                        fetcher.outer.inviteFriendsButton.setVisibility(View.GONE);
                    else
                    {
                        if (fetcher.outer.shortlink.length()!=0)
                            fetcher.outer.inviteFriendsButton.setVisibility(View.VISIBLE);
                        else
                            fetcher.outer.inviteFriendsButton.setVisibility(View.GONE);
                    }
                }
                catch (Exception ignored){}
                // An rdr above zero is the table to join; zero or a negative value keeps the
                // player in the list.
                int roomid=Integer.parseInt(json.getString("rdr").toString());
                if (roomid>0) //oyuna katil
                {
                    // Set before starting Masa, so any reply still queued behind this one is
                    // skipped by the dataloaded check above.
                    fetcher.outer.dataloaded = 1;
                    // Drops pending posts of runnable from handler before leaving the screen.
                    if (fetcher.outer.handler != null)
                        fetcher.outer.handler.removeCallbacks(fetcher.outer.runnable);
                    Intent intent = new Intent(fetcher.outer, Masa.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing Masa in this task and closes
                    // the activities above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("roomid", json.getString("rdrid").toString());
                    intent.putExtra("roomname", json.getString("rdrname").toString());
                    intent.putExtra("altlimit", json.getString("rdrlimit").toString());
                    // masanumarasi carries the same rdr value as an int; the other extras stay
                    // strings.
                    intent.putExtra("masanumarasi", Integer.parseInt(json.getString("rdr").toString()));
                    fetcher.outer.startActivity(intent);
                    fetcher.outer.finish();
                    // Returning here skips the daily wheel check and the campaign dialog at the
                    // end of run.
                    return;
                }
                else
                {
                    // A reply whose sonuc is not success changes nothing in this branch. It still
                    // falls through to the wheel check and the campaign dialog below.
                    if (json.getString("sonuc").toString().equals("success"))
                    {
                        int newPoints=Integer.parseInt(json.getString("myp").toString());

                        fetcher.outer.inviteBonus=Integer.parseInt(json.getString("odl").toString());

                        // srv is written to showrewvid as a string only when it differs from the
                        // value already held, so an unchanged flag causes no preference write.
                        if (fetcher.outer.showRewardVideo!=Integer.parseInt(json.getString("srv")))
                        {
                            fetcher.outer.showRewardVideo=Integer.parseInt(json.getString("srv"));
                            SharedPreferences prefs = fetcher.outer.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEdit = prefs.edit();
                            prefsEdit.putString("showrewvid", ""+ fetcher.outer.showRewardVideo);
                            prefsEdit.apply();
                        }

                        // A kmp of 0 sets campaignPending to 1; no value here sets it back to 0.
                        if (Integer.parseInt(json.getString("kmp").toString())==0)
                            fetcher.outer.campaignPending=1;

                        // spareDialog is closed whenever the total changed, in either direction,
                        // but only if it is showing.
                        if (fetcher.outer.Hazinem!=newPoints && fetcher.outer.spareDialog!=null && fetcher.outer.spareDialog.isShowing())
                            fetcher.outer.spareDialog.dismiss();

                        // All comparisons with Hazinem must happen before Hazinem is replaced. A lower
                        // total shows a message and stores the new value, a higher total opens the
                        // win screen, and an equal total shows and stores nothing.
                        if (fetcher.outer.Hazinem>newPoints)
                        {
                            // String.replace swaps every 0 character in the message for the new
                            // total. With 450 points, each 0 in the text becomes 450.
                            fetcher.outer.networkClient.showToast(fetcher.outer,fetcher.outer.getString(R.string.kazandiniz2).replace("0",""+newPoints), Toast.LENGTH_SHORT);
                            SharedPreferences prefs = fetcher.outer.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEdit = prefs.edit();
                            prefsEdit.putString("Hazine", "" + newPoints); //gelen degeri kaydet
                            prefsEdit.apply();
                        }
                        else
                        {
                            if (fetcher.outer.Hazinem<newPoints)
                            {
                                // Called from the UI thread, runOnUiThread runs this immediately,
                                // so WinAwardRunnable still sees the old Hazinem.
                                fetcher.outer.runOnUiThread(new WinAwardRunnable( this, newPoints));
                                SharedPreferences prefs = fetcher.outer.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsEdit = prefs.edit();
                                prefsEdit.putString("Hazine", "" + newPoints); //gelen degeri kaydet
                                prefsEdit.apply();
                            }
                        }

                        fetcher.outer.Hazinem=newPoints;
                        if (fetcher.outer.coinsText!=null)
                            fetcher.outer.coinsText.setText(fetcher.outer.networkClient.formatNumber(""+fetcher.outer.Hazinem));
                        // Levels follow powers of ten: 9999 gives 1, 10000 gives 2, 250000 gives
                        // 3, 9999999 gives 4, and 10000000 or more gives 5. Seviye must be set
                        // before updateLevelLocks, showLevelDialog and the tier labels below,
                        // because they all read it.
                        if (fetcher.outer.Hazinem<10000)
                            fetcher.outer.Seviye=1;
                        else
                            if (fetcher.outer.Hazinem<100000)
                                fetcher.outer.Seviye=2;
                            else
                                if (fetcher.outer.Hazinem<1000000)
                                    fetcher.outer.Seviye=3;
                                else
                                    if (fetcher.outer.Hazinem<10000000)
                                        fetcher.outer.Seviye=4;
                                    else
                                        fetcher.outer.Seviye=5;

                        fetcher.outer.updateLevelLocks();
                        fetcher.outer.showLevelDialog();

                        // While paused is 1, the table list is not applied, and the wheel check
                        // and campaign dialog are skipped too. The points and level above are
                        // already updated.
                        if (fetcher.outer.paused ==1)
                            return;

                        // A missing tables array, or a row lacking any of the six keys read below,
                        // throws JSONException. That jumps to the catch and skips
                        // removeClosedRows.
                        JSONArray masalar=json.getJSONArray("tables");
                        // The previous OdalarKapansin list becomes SatirIDleri, and a fresh list starting
                        // with "," is collected. removeClosedRows runs only after every row is
                        // read.
                        fetcher.outer.SatirIDleri = fetcher.outer.OdalarKapansin;
                        fetcher.outer.OdalarKapansin = ",";
                        int meyok=0;

						for (int i = 0; i < masalar.length(); i++) {
                            int id = Integer.parseInt(masalar.getJSONObject(i).getString("id").toString());
                            String adi = masalar.getJSONObject(i).getString("adi").toString();
                            int kilitli = Integer.parseInt(masalar.getJSONObject(i).getString("kilitli").toString());
                            int brm = Integer.parseInt(masalar.getJSONObject(i).getString("brm").toString());
                            String personid = masalar.getJSONObject(i).getString("personid").toString();
                            int kisi = Integer.parseInt(masalar.getJSONObject(i).getString("cnt").toString());

                            // Rows are matched to the player by string equality on personid. If
                            // several rows match, the last one's name, brm and lock state are
                            // kept.
                            if (personid.equals(fetcher.outer.MyUserId)) //siz oyun acmissaniz
                            {
                                meyok=1; //bir masaniz vardir bu masadir
                                fetcher.outer.myTableName=adi;
                                fetcher.outer.myTableBrm=brm;
                                fetcher.outer.myTableLocked=kilitli;
                            }

                            // Tier 1 depends on Hazinem being at least 20 rather than on Seviye,
                            // so with 15 coins the sadecegorme note is added. Tiers 2 to 5 add the
                            // note while Seviye is below the tier id. Ids outside 1 to 5 change no
                            // label.
                            if (id==1)
                            {
                                if (fetcher.outer.Hazinem>=20)
                                    fetcher.outer.bronzeLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "")); //yetiyor
                                else
                                    fetcher.outer.bronzeLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "") + "\n\n" + fetcher.outer.getString(R.string.sadecegorme)); //yetmiyor
                            }
                            if (id==2)
                            {
                                if (fetcher.outer.Seviye >= 2)
                                    fetcher.outer.silverLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + ""));
                                else
                                    fetcher.outer.silverLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "") + "\n\n" + fetcher.outer.getString(R.string.sadecegorme));
                            }
                            if (id==3)
                            {
                                if (fetcher.outer.Seviye >= 3)
                                    fetcher.outer.goldLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + ""));
                                else
                                    fetcher.outer.goldLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "") + "\n\n" + fetcher.outer.getString(R.string.sadecegorme));
                            }
                            if (id==4)
                            {
                                if (fetcher.outer.Seviye >= 4)
                                    fetcher.outer.platinumLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + ""));
                                else
                                    fetcher.outer.platinumLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "") + "\n\n" + fetcher.outer.getString(R.string.sadecegorme));
                            }
                            if (id==5)
                            {
                                if (fetcher.outer.Seviye >= 5)
                                    fetcher.outer.blackLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + ""));
                                else
                                    fetcher.outer.blackLabel.setText(fetcher.outer.getString(R.string.oyuncucevrimici).replace("xxx", kisi + "") + "\n\n" + fetcher.outer.getString(R.string.sadecegorme));
                            }
                        }

                        fetcher.outer.removeClosedRows();
                        // With no own table, the myTable fields are reset so stale values do not
                        // remain.
                        if (meyok==0) //bir masaniz yoktur
                        {
                            fetcher.outer.myTableName="";
                            fetcher.outer.myTableBrm=0;
                            fetcher.outer.myTableLocked=0;
                        }
                    }
                }
            }
            catch (JSONException ignored) {
                // Only fetchers created with errorFlag 1 show the toast. The wheel check and the
                // campaign dialog still run after a parse failure.
                if (fetcher.errorFlag==1)
                    fetcher.outer.networkClient.showToast(fetcher.outer,fetcher.outer.getString(R.string.hataolustu),
                        Toast.LENGTH_SHORT);
            }
			// The wheel opens at most once per dayText value, because the stored day is updated in
			// memory and in CarkifelekSonGun right after Wheel starts. inviteHidden is the value
			// from this reply, or the earlier one if parsing failed before hdfrbtn was read.
			if (fetcher.outer.inviteHidden==0 && Integer.parseInt(fetcher.outer.dayText)!=fetcher.outer.carkifelekSonGun)
            {
                fetcher.outer.adActive=1;
                Intent intent = new Intent(fetcher.outer, Wheel.class);
                intent.putExtra("dailyaward", 1);
                fetcher.outer.startActivity(intent);
                fetcher.outer.carkifelekSonGun= Integer.parseInt(fetcher.outer.dayText);
                SharedPreferences.Editor prefsEdit = fetcher.outer.prefs.edit();
                prefsEdit.putInt("CarkifelekSonGun", Integer.parseInt(fetcher.outer.dayText));
                prefsEdit.apply();
            }
            // showCampaignDialog runs on every path that reaches here, including replies that
            // failed to parse or were not success.
            fetcher.outer.showCampaignDialog();
        }
    }
}
