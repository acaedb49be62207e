/*
 * Wraps a Room database of twelve entity tables in a data-access layer. Most public methods map
 * app model objects to and from entities, run DAO calls inside an AsyncTask and hand the result to
 * a callback, which AsyncTask delivers on the main thread. Many reads come in pairs: a blocking
 * method that runs on the caller's thread, and an overload that calls it from doInBackground.
 * Callers reach the one shared instance through sharedDatabase(); when it is registered as a
 * lifecycle observer, it also re-fetches MMS payloads on each resume. Writes mostly find a row by
 * mask number, server object id, email or group name, then update it or insert a new one. Both
 * task.execute() and AsyncTask.execute(Runnable) use AsyncTask's default serial executor, so
 * background work submitted from here runs one item at a time, in submission order.
 */
package com.renravio.call.NumberDatabase;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.OpenMessenger;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Room builds one table per listed entity at schema version 1. Adding an entity or changing a
 * column means raising the version and supplying a migration; otherwise Room refuses to open a
 * database file written with the old schema.
 */
@Database(entities = {BlackNumberEntity.class, CallRecordEntity.class, ContactGroupEntity.class
        , ContactInAppEntity.class, FinishedIAPEntity.class
        , MessageEntity.class, NumberEntity.class, NumberLocationEntity.class
        , RenewableIAPEntity.class, ReversedInfoEntity.class, SearchHistoryEntity.class,
        UserAccountEntity.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase implements LifecycleObserver{
    // Holds the one database built by sharedDatabase(). It is volatile so that the unlocked first
    // check there never sees a reference to a half-built object from another thread.
    private static volatile AppDatabase INSTANCE;
    // Set while an MMS re-fetch task is pending and cleared in that task's onPostExecute, so a
    // resume that arrives during a fetch does not start a second task.
    private static boolean reloading = false;

    // Only logs; no work is tied to the start event.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner) {
        Log.d("AppDatabase", "LifecycleObserver onStart");
    }

    // While this object is registered with a lifecycle, each resume starts an MMS re-fetch unless
    // one is already running.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume(LifecycleOwner owner) {
        Log.d("AppDatabase", "LifecycleObserver onResume");
        checkMMSWithoutData();
    }
    // When called from the resume callback, both this check and the reset in onPostExecute run on
    // the main thread. The flag is therefore read and written from one thread, and no lock is
    // taken.
    private void checkMMSWithoutData() {
        if (!reloading) {
            reloading = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Becomes true once at least one row gets its payload, and that decides
                    // whether a reload notification is posted.
                    Boolean hasGotData = false;
                    // Runs on the worker thread through this same instance; the list is whatever
                    // findAllMMSWithoutData returns.
                    List<MessageEntity> messageEntities = AppDatabase.this.messageDao().findAllMMSWithoutData();
                    for (MessageEntity messageEntity : messageEntities) {
                        // For these rows, the text column holds the address the payload is fetched
                        // from. The fetch blocks this worker, and because AsyncTask runs tasks
                        // serially, other queued database tasks wait until it finishes.
                        byte[] data = PhoneNumbersUtil.dataWithContentsOfURL(messageEntity.getSmsContent());
                        // A failed fetch gives null and leaves the row untouched, so that row is
                        // tried again on the next resume.
                        if (data != null) {
                            messageEntity.setMmsContent(data);
                            // Each row is saved as soon as it has data, so rows fetched before a
                            // later failure keep their payload.
                            AppDatabase.this.messageDao().updateAll(messageEntity);
                            hasGotData = true;
                        }
                    }
                    return hasGotData;
                }

                @Override
                protected void onPostExecute(Boolean hasGotData) {
                    // Posts on the main thread, and only when some row changed, so listeners
                    // reload message lists only when there is new content.
                    if (hasGotData) {
                        NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kHaveReceivedMessage2ReloadNotification, null);
                    }
                    // Cleared after the notification, which lets the next resume start a new pass.
                    reloading = false;
                }
            }.execute();
        }
    }

    // Returns the single database named "second_sim", built from the DalvoMex application context
    // so no Activity is retained. The first call may build it on any thread; queries themselves
    // must run off the main thread.
    public static AppDatabase sharedDatabase() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // Second check under the class lock. If two threads both saw null at the first
                // check, the database is built only once, and the second thread returns the first
                // one's instance.
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(DalvoMex.getApplicationContext(), AppDatabase.class, "second_sim").build();
                }
            }
        }
        return INSTANCE;
    }

    // Room generates the bodies of these twelve DAO accessors, and the methods below reach the
    // tables only through them.
    public abstract BlackNumberDao blackNumberDao();

    public abstract CallRecordDao callRecordDao();

    public abstract ContactGroupDao contactGroupDao();

    public abstract ContactInAppDao contactInAppDao();

    public abstract FinishedIAPDao finishedIAPDao();

    public abstract MessageDao messageDao();

    public abstract NumberDao numberDao();

    public abstract NumberLocationDao numberLocationDao();

    public abstract RenewableIAPDao renewableIAPDao();

    public abstract ReversedInfoDao reversedInfoDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract UserAccountDao userAccountDao();


    //--------------- UserNumber -----------

    public PhoneNumberInfo numberInfoWithEntity(NumberEntity entity) {
        // Builds the model from the stored row. The constructor takes the email and local mask
        // number, then each counter, left-over quota and setting is copied one by one. The
        // friendly name column written by updateNumberEntityWithModel is not read back here.
        PhoneNumberInfo info;
        info = new PhoneNumberInfo(entity.getEmail(), entity.getLocalMaskNumber());
        info.setNickName(entity.getNickName());
        info.setMinsCount(entity.getMinsCount());
        info.setMessagesCount(entity.getMessagesCount());
        info.setDaysCount(entity.getDaysCount());
        info.setImagesCount(entity.getImagesCount());
        info.setLeftMins(entity.getLeftMins());
        info.setLeftDays(entity.getLeftDays());
        info.setLeftMessages(entity.getLeftMessages());
        info.setLeftImages(entity.getLeftImages());
        info.setMemo(entity.getMemo());
        info.setRecording(entity.isRecording());
        info.setSubscriptionGroupId(entity.getSubscriptionGroupId());
        info.setSubProductId(entity.getSubProductId());
        info.setGreetingFile(entity.getGreetingFile());
        info.setVoicemailTimeout(entity.getVoicemailTimeout());
        info.setStatus(entity.getStatus());
        info.setEmail(entity.getEmail());

        return info;
    }
    public void updateNumberEntityWithModel(NumberEntity entity, PhoneNumberInfo numberInfo) {
        // Overwrites every listed column with the model's value, so a model with unset fields
        // clears those columns in the row. The friendly name column is filled from the model's
        // friendlyNumberName().
        entity.setEmail(numberInfo.getEmail());
        entity.setLocalMaskNumber(numberInfo.getLocalMaskNumber());
        entity.setNumberFriendlyName(numberInfo.friendlyNumberName());
        entity.setNickName(numberInfo.getNickName());
        entity.setMinsCount(numberInfo.getMinsCount());
        entity.setMessagesCount(numberInfo.getMessagesCount());
        entity.setDaysCount(numberInfo.getDaysCount());
        entity.setImagesCount(numberInfo.getImagesCount());
        entity.setLeftMins(numberInfo.getLeftMins());
        entity.setLeftDays(numberInfo.getLeftDays());
        entity.setLeftMessages(numberInfo.getLeftMessages());
        entity.setLeftImages(numberInfo.getLeftImages());
        entity.setMemo(numberInfo.getMemo());
        entity.setRecording(numberInfo.isRecording());
        entity.setSubscriptionGroupId(numberInfo.getSubscriptionGroupId());
        entity.setSubProductId(numberInfo.getSubProductId());
        entity.setGreetingFile(numberInfo.getGreetingFile());
        entity.setVoicemailTimeout(numberInfo.getVoicemailTimeout());
        entity.setStatus(numberInfo.getStatus());
    }
    //------------ public activities ----------
    public void resetSendingOrDownloadingMessageState() {
        // Fire-and-forget: the runnable is queued on the serial executor, and no caller is told
        // when it finishes. The DAO call receives the downloading state and an array holding the
        // ready-for-send state. Its query decides which rows change and how, and the returned
        // count is only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int rowCount = 0;
                rowCount += AppDatabase.this.messageDao().resetSendingOrDownloadingMessageState(MessagingInfo.MPNMessageStateDownloading
                        , new int[]{MessagingInfo.MPNMessageStateReadyForSend});
                Log.d("AppDatabase", "resetSendingOrDownloadingMessageState updated rows = " + rowCount);
            }
        });
    }
    //------------ account ---------------
    public interface DBCallbackVoid {
        void onResponse();
    }
    // The boolean is not always a success flag. contactGroupExisting passes whether the group
    // exists, and deleteContactGroupNaming and addMaskedNumber pass whether a row was found. The
    // plain write methods pass true with a null map. saveMessaging with a list is the only caller
    // here that fills the map.
    public interface DBCallbackMap {
        void onResponse(boolean success, Map info);
    }
    // The object's type depends on the method: a Boolean from the existence checks, an Integer
    // from the counters, a model object or null from the lookups, and a String from
    // contactGroupsContaining.
    public interface DBCallbackObject {
        void onResponse(Object info);
    }
    // Loads the account for an email and delivers a UserAccountsModel, or null for a null or empty
    // email or one with no account row stored.
    public void accountInfoByEmail(String email, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                Object result = null;
                if (email != null && email.length() > 0) {
                    UserAccountEntity entity = AppDatabase.this.userAccountDao().findFirstByEmail(email);
                    if (entity == null) {
                        return null;
                    }
                    // Only eight fields reach the model; socialName, which updateUserCoins stores,
                    // is not copied back.
                    UserAccountsModel userAccountsModel = new UserAccountsModel();
                    userAccountsModel.setEmail(entity.getEmail());
                    userAccountsModel.setMaskNumber(entity.getMaskNumber());
                    userAccountsModel.setCoins(entity.getCoins());
                    userAccountsModel.setNickName(entity.getNickName());
                    userAccountsModel.setPhotoUrl(entity.getPhotoUrl());
                    userAccountsModel.setAge(entity.getAge());
                    userAccountsModel.setGender(entity.getGender());
                    userAccountsModel.setRandomMessaging(entity.isRandomMessaging());
                    result = userAccountsModel;
                }
                return result;
            }
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so the callback may update views; with a
                // null callback the result is simply dropped.
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        };
        task.execute();
    }
    public void accountRandomMessaging(boolean randomMessage, String email) {
        // Runs on the serial executor without a callback. A task submitted later through AsyncTask
        // sees the new flag, but the caller cannot tell when it has been written.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase.this.userAccountDao().updateRandomMessaging(randomMessage, email);
            }
        });
    }
    //------------------ number info --------------------
    public List<PhoneNumberInfo> userNumbersWithEmail(String email) {
        // Blocking variant for callers already on a worker thread; the callback overload below
        // runs it inside doInBackground.
        List<NumberEntity> numberEntities = numberDao().findAllByEmail(email);
        List<PhoneNumberInfo> rtnInfos = new ArrayList<>();

        // nullToEmpty turns a null DAO result into an empty loop, so callers always get a list,
        // never null.
        for (NumberEntity entity : PhoneNumbersUtil.nullToEmpty(numberEntities)) {
            rtnInfos.add(numberInfoWithEntity(entity));
        }

        return rtnInfos;
    }
    public interface DBCallbackList {
        void onResponse(List info);
    }
    public void userNumbersWithEmail(String email, DBCallbackList callback) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return AppDatabase.this.userNumbersWithEmail(email);
            }
            @Override
            protected void onPostExecute(List infos) {
                if (callback != null) {
                    callback.onResponse(infos);
                }
            }
        };
        task.execute();
    }
    public void deleteAllRecordingsForNumber(String userMaskNumber, DBCallbackMap callback) {
        // Despite the name, it wipes everything stored for the mask number: call records,
        // messages, in-app contacts and finally the number row itself. The four deletes are
        // separate statements, so a failure part way through keeps the deletes already done. The
        // callback reports true with a null map.
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {

            @Override
            protected Map doInBackground(Void... voids) {

                AppDatabase.this.callRecordDao().deleteAllByNumber(userMaskNumber);
                AppDatabase.this.messageDao().deleteAllByNumber(userMaskNumber);
                AppDatabase.this.contactInAppDao().deleteAllByNumber(userMaskNumber);
                AppDatabase.this.numberDao().deleteByNumber(userMaskNumber);
                Log.d("AppDatabase", "deleteAllRecordingsForNumber ok = " + userMaskNumber);
                return null;
            }
            @Override
            protected void onPostExecute(Map map) {
                if (callback != null) {
                    callback.onResponse(true, map);
                }
            }
        };
        task.execute();
    }

    public void updateUserCoins(UserAccountsModel newAccountModel, DBCallbackMap callback) {
        // Upserts the account row keyed by email. Coins, email, mask number and nickname are
        // always written; the social fields only when both socialName and photoUrl are non-empty.
        // Example: with socialName set but photoUrl "", an existing row keeps its photo, age,
        // gender and random-messaging flag, and a new row keeps the entity defaults for them.
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            protected Map doInBackground(Void... voids) {
                String email = newAccountModel.getEmail();
                int coins = newAccountModel.getCoins();
                UserAccountEntity entity = AppDatabase.this.userAccountDao().findFirstByEmail(email);

                if (entity == null) {
                    entity = new UserAccountEntity();
                    entity.setCoins(coins);
                    entity.setEmail(newAccountModel.getEmail());
                    entity.setMaskNumber(newAccountModel.getMaskNumber());
                    entity.setNickName(newAccountModel.getNickName());
                    if (newAccountModel.getSocialName() != null && newAccountModel.getSocialName().length() > 0
                            && newAccountModel.getPhotoUrl() != null && newAccountModel.getPhotoUrl().length() > 0) {
                        entity.setSocialName(newAccountModel.getSocialName());
                        entity.setPhotoUrl(newAccountModel.getPhotoUrl());
                        entity.setAge(newAccountModel.getAge());
                        entity.setGender(newAccountModel.getGender());
                        entity.setRandomMessaging(newAccountModel.isRandomMessaging());
                    }
                    AppDatabase.this.userAccountDao().insertAll(entity);
                } else {
                    entity.setCoins(coins);
                    entity.setEmail(newAccountModel.getEmail());
                    entity.setMaskNumber(newAccountModel.getMaskNumber());
                    entity.setNickName(newAccountModel.getNickName());
                    if (newAccountModel.getSocialName() != null && newAccountModel.getSocialName().length() > 0
                            && newAccountModel.getPhotoUrl() != null && newAccountModel.getPhotoUrl().length() > 0) {
                        entity.setSocialName(newAccountModel.getSocialName());
                        entity.setPhotoUrl(newAccountModel.getPhotoUrl());
                        entity.setAge(newAccountModel.getAge());
                        entity.setGender(newAccountModel.getGender());
                        entity.setRandomMessaging(newAccountModel.isRandomMessaging());
                    }
                    AppDatabase.this.userAccountDao().updateAll(entity);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void updateUserCoins(int curCoins, String email, DBCallbackMap callback) {
        // Changes the coin column through a single DAO statement keyed by email. No row is looked
        // up or created here; the DAO statement decides what matches.
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            protected Map doInBackground(Void... voids) {
                AppDatabase.this.userAccountDao().updateUserCoins(curCoins, email);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void addCoinsForCheckingIn(int coins, DBCallbackMap callback) {
        // The email is read when the task runs on the worker, not when this method is called, so
        // whichever email currentEmail() returns at that moment is credited. The increment happens
        // inside addCoinsForUser; this code never reads the balance.
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            protected Map doInBackground(Void... voids) {
                String email = PhoneNumbersUtil.currentEmail();
                AppDatabase.this.userAccountDao().addCoinsForUser(coins, email);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public int coinsCountForCurrentUser() {
        // Returns 0 both when the current email has no account row and when the balance is 0, so
        // callers cannot tell these cases apart from the value.
        String email = PhoneNumbersUtil.currentEmail();
        UserAccountEntity entity = userAccountDao().findFirstByEmail(email);
        if (entity != null) {
            return entity.getCoins();
        } else {
            return 0;
        }
    }
    public void coinsCountForCurrentUser(DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            protected Object doInBackground(Void... voids) {
                // The int is boxed to an Integer and reaches the callback as Object.
                return AppDatabase.this.coinsCountForCurrentUser();
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public void changeEmail(String oldEmail, String newEmail, DBCallbackMap callback) {

        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Changes the email only on account rows; number rows keep the old email until
                // changeNumberEmail runs for them.
                AppDatabase.this.userAccountDao().changeEmail(oldEmail, newEmail);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void changeNumberEmail(String oldEmail, String newEmail, DBCallbackMap callback) {
        // Counterpart of changeEmail for the number table. userNumbersWithEmail finds numbers by
        // email, so without this call after changeEmail the numbers would stay under the old
        // address.
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                AppDatabase.this.numberDao().changeEmail(oldEmail, newEmail);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    //------------------------- Number -------------------
    public boolean doesNumberExist(String maskNumber) {
        // Existence means findFirstByNumber returns a row; duplicate rows for one number still
        // answer true once.
        NumberEntity entity = numberDao().findFirstByNumber(maskNumber);
        return (entity != null);
    }
    public void doesNumberExist(String maskNumber, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // The boolean is boxed and delivered to the callback as a Boolean object.
                return AppDatabase.this.doesNumberExist(maskNumber);
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public void saveMaskedNumber(PhoneNumberInfo numberInfo, DBCallbackMap callback) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Always inserts a fresh row built from the model. It does not look for an
                // existing row with the same mask number, unlike updateAndCleanMaskedNumbers.
                NumberEntity numberEntity = new NumberEntity();
                AppDatabase.this.updateNumberEntityWithModel(numberEntity, numberInfo);
                // These two resets must come after the mapping call; otherwise the mapping would
                // copy the model's greeting file and voicemail timeout into the new row.
                numberEntity.setGreetingFile("");
                numberEntity.setVoicemailTimeout(0);
                AppDatabase.this.numberDao().insertAll(numberEntity);
                return null;
            }
            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }

    public void deleteMaskedNumber(String phoneNumber, DBCallbackMap callback) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Removes only the number row. Call records, messages and contacts for it stay,
                // whereas deleteAllRecordingsForNumber removes those too.
                AppDatabase.this.numberDao().deleteByNumber(phoneNumber);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }

    public void addMaskedNumber(PhoneNumberInfo numberInfo, DBCallbackMap callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Tops up an existing number: each of the eight counters and left-over quotas
                // becomes the stored value plus the model's. Example: stored leftMins 30 plus
                // model leftMins 60 gives 90. Nickname, memo and other settings are untouched, and
                // a missing number is only logged, never inserted.
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(numberInfo.getLocalMaskNumber());
                if (numberEntity != null) {
                    numberEntity.setMinsCount(numberEntity.getMinsCount() + numberInfo.getMinsCount());
                    numberEntity.setMessagesCount(numberEntity.getMessagesCount() + numberInfo.getMessagesCount());
                    numberEntity.setDaysCount(numberEntity.getDaysCount() + numberInfo.getDaysCount());
                    numberEntity.setImagesCount(numberEntity.getImagesCount() + numberInfo.getImagesCount());
                    numberEntity.setLeftMins(numberEntity.getLeftMins() + numberInfo.getLeftMins());
                    numberEntity.setLeftMessages(numberEntity.getLeftMessages() + numberInfo.getLeftMessages());
                    numberEntity.setLeftDays(numberEntity.getLeftDays() + numberInfo.getLeftDays());
                    numberEntity.setLeftImages(numberEntity.getLeftImages() + numberInfo.getLeftImages());

                    AppDatabase.this.numberDao().updateAll(numberEntity);
                    return true;
                } else {
                    Log.d("AppDatabase", "addMaskedNumber NO number = " + numberInfo.getLocalMaskNumber());
                }
                return false;
            }
            @Override
            protected void onPostExecute(Boolean success) {
                // success is true only when a row was found and updated.
                callback.onResponse(success, null);
            }
        };
        task.execute();
    }
    public void cleanAllMaskedNumbersCompletion(DBCallbackMap callback) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Clears the whole number table, for every account and email.
                AppDatabase.this.numberDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Map s) {
                if (callback != null) {
                    callback.onResponse(true, s);
                }
            }
        };
        task.execute();
    }
    public void updateAndCleanMaskedNumbers(List<PhoneNumberInfo> numberInfos, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Syncs the number table to the given list. First, every row whose mask number is
                // not in the list is removed; then each listed number is updated if present or
                // inserted if not. Example: stored A, B, C against list B, D leaves B updated and
                // D inserted, with A and C deleted.
                List<String> localMaskNumbers = new ArrayList<>();
                for (PhoneNumberInfo numberInfo : PhoneNumbersUtil.nullToEmpty(numberInfos)) {
                    localMaskNumbers.add(numberInfo.getLocalMaskNumber());
                }
                // The keep-list is collected from the whole input before the delete, so the delete
                // spares every number that the loop below will upsert.
                AppDatabase.this.numberDao().deleteNumbersNotIn(localMaskNumbers);
                for (PhoneNumberInfo numberInfo : PhoneNumbersUtil.nullToEmpty(numberInfos)) {
                    NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(numberInfo.getLocalMaskNumber());
                    if (numberEntity == null) {
                        numberEntity = new NumberEntity();
                        // New rows here keep the model's greeting file and voicemail timeout,
                        // unlike saveMaskedNumber, which resets them.
                        AppDatabase.this.updateNumberEntityWithModel(numberEntity, numberInfo);
                        AppDatabase.this.numberDao().insertAll(numberEntity);
                    } else {
                        AppDatabase.this.updateNumberEntityWithModel(numberEntity, numberInfo);
                        AppDatabase.this.numberDao().updateAll(numberEntity);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }

    public void updateNicknameOfMaskedNumber(String number, String nickName, DBCallbackMap callback) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Reads the row, changes only the nickname and writes the full row back; the
                // number must already be stored.
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                numberEntity.setNickName(nickName);
                AppDatabase.this.numberDao().updateAll(numberEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void updateMemoForMaskedNumber(String number, String memo, DBCallbackMap callback) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Same read-change-write as the nickname update, applied to the memo column; the
                // number must already exist.
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                numberEntity.setMemo(memo);
                AppDatabase.this.numberDao().updateAll(numberEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (callback != null) {
                    callback.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void updateRecordingStatusOfMaskedNumber(String number, boolean recording) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Fire-and-forget toggle of the recording flag on an existing number row.
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                numberEntity.setRecording(recording);
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }
    public void updateLeftMinsOfMaskedNumber(String number, int seconds) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Rounds the call length up to whole minutes: 61 seconds give 2, 120 give 2, and 0
                // gives 0.
                int call_mins = seconds / 60;
                if (seconds % 60 > 0) {
                    call_mins += 1;
                }
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                // The balance is clamped at zero: 1 left minute minus a 125-second call (3
                // minutes) stores 0, not -2.
                numberEntity.setLeftMins(Math.max(0, numberEntity.getLeftMins() - call_mins));
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }
    public void updateLeftMessageCount(String number, int leftMessages) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                // Stores the given count as the new balance rather than subtracting, so the caller
                // passes the value it has already computed.
                numberEntity.setLeftMessages(leftMessages);
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }

    public void updateLeftPictureCount(String number, int leftPictures) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                // As with the message count, the picture balance is replaced, not decremented.
                numberEntity.setLeftImages(leftPictures);
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }

    public void updateVoiceMailTime(String number, int voiceMailTime) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                // Stores the voicemail timeout as given, with no range check.
                numberEntity.setVoicemailTimeout(voiceMailTime);
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }

    public void updateGratingFilr(String number, String gratingFile) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NumberEntity numberEntity = AppDatabase.this.numberDao().findFirstByNumber(number);
                // Stores the greeting file on the number row; saveMaskedNumber sets it to an empty
                // string for new numbers.
                numberEntity.setGreetingFile(gratingFile);
                AppDatabase.this.numberDao().updateAll(numberEntity);
            }
        });
    }

    public PhoneNumberInfo maskedNumberModelWithNumber(String number) {
        // Blocking lookup that maps the row through numberInfoWithEntity, or returns null when the
        // number is not stored; checkSubscriptionUsed relies on that null.
        NumberEntity numberEntity = numberDao().findFirstByNumber(number);
        if (numberEntity != null) {
            return numberInfoWithEntity(numberEntity);
        }
        return null;
    }
    public void maskedNumberModelWithNumber(String number, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AppDatabase.this.maskedNumberModelWithNumber(number);
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    private int leftMinsOfMaskedNumber(String number) {
        NumberEntity numberEntity = numberDao().findFirstByNumber(number);
        // A missing number reads as 0 left minutes, the same as an exhausted balance.
        if (numberEntity == null)
            return 0;
        return numberEntity.getLeftMins();
    }
    public void leftMinsOfMaskedNumber(String number, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AppDatabase.this.leftMinsOfMaskedNumber(number);
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    private int leftPictureOfMaskedNumber(String number) {
        NumberEntity numberEntity = numberDao().findFirstByNumber(number);
        // Reads leftImages from the stored row, so the number must exist.
        return numberEntity.getLeftImages();
    }
    public void leftPictureOfMaskedNumber(String number, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AppDatabase.this.leftPictureOfMaskedNumber(number);
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public int leftMessagesOfMaskedNumber(String number) {
        NumberEntity numberEntity = numberDao().findFirstByNumber(number);
        // Public blocking read of leftMessages; like the picture read, it expects the number to be
        // stored.
        return numberEntity.getLeftMessages();
    }
    public void leftMessagesOfMaskedNumber(String number, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AppDatabase.this.leftMessagesOfMaskedNumber(number);
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }

    //-------------- contact info --------------
    public void updateContactEntityWithModel(ContactInAppEntity contactInAppEntity, ContactInsideApp contactInsideApp, String email) {
        // Copies the model into the row. The stored phone number is the model's formatted number,
        // not its raw one, and the account email comes from the email argument rather than from
        // the model.
        contactInAppEntity.setObjectId(contactInsideApp.getObjectId());
        contactInAppEntity.setLocalMaskNumber(contactInsideApp.getLocalNumber());
        contactInAppEntity.setContactPhoneNumber(contactInsideApp.formatedNumber());
        contactInAppEntity.setContactFirstName(contactInsideApp.getContactFirstname());
        contactInAppEntity.setContactLastName(contactInsideApp.getContactLastname());
        contactInAppEntity.setCompanyName(contactInsideApp.getCompanyName());
        // The model's Date becomes epoch milliseconds, so the model must carry a create time for
        // getTime() to be called on it.
        contactInAppEntity.setCreateTime(contactInsideApp.getCreateTime().getTime());
        contactInAppEntity.setContactPhoto(contactInsideApp.getContactPhoto());
        contactInAppEntity.setAlreadyFriend(contactInsideApp.isBeingFriendAlready());
        contactInAppEntity.setAccountEmail(email);
    }
    public ContactInsideApp contactModelWithEntity(ContactInAppEntity contactInAppEntity, boolean isBeingFriend, int contactType) {
        // Maps a stored contact back to a model; the local mask number and account email are not
        // copied.
        ContactInsideApp contactInsideApp = new ContactInsideApp();
        contactInsideApp.setObjectId(contactInAppEntity.getObjectId());
        contactInsideApp.setContactPhonenumber(contactInAppEntity.getContactPhoneNumber());
        contactInsideApp.setContactFirstname(contactInAppEntity.getContactFirstName());
        contactInsideApp.setContactLastname(contactInAppEntity.getContactLastName());
        contactInsideApp.setCompanyName(contactInAppEntity.getCompanyName());
        contactInsideApp.setCreateTime(new Date(contactInAppEntity.getCreateTime()));
        contactInsideApp.setContactPhoto(contactInAppEntity.getContactPhoto());
        contactInsideApp.setBeingFriendAlready(contactInAppEntity.isAlreadyFriend());
        // The isBeingFriend argument replaces the stored flag set on the line above, so the
        // returned model carries the caller's value. Both callers in this class pass false.
        contactInsideApp.setBeingFriendAlready(isBeingFriend);
        contactInsideApp.setContactType(contactType);
        return contactInsideApp;
    }
    public void saveContact(ContactInsideApp contactModel, String localMaskNumber, String email, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Upserts by server object id. An existing row is overwritten from the model,
                // including its create time. A new row gets the current time as create time, plus
                // a background photo download when it has no photo bytes but the model has a photo
                // URL.
                String objectId = contactModel.getObjectId();
                ContactInAppEntity contactInAppEntity = AppDatabase.this.contactInAppDao().findFirstByObjectId(objectId);
                if (contactInAppEntity != null) {
                    AppDatabase.this.updateContactEntityWithModel(contactInAppEntity, contactModel, email);
                    AppDatabase.this.contactInAppDao().updateAll(contactInAppEntity);
                } else {
                    contactInAppEntity = new ContactInAppEntity();
                    AppDatabase.this.updateContactEntityWithModel(contactInAppEntity, contactModel, email);
                    // Set after the mapping, so the insert time takes the place of the model's
                    // create time for new contacts.
                    contactInAppEntity.setCreateTime((new Date()).getTime());
                    AppDatabase.this.contactInAppDao().insertAll(contactInAppEntity);
                    if (contactInAppEntity.getContactPhoto() == null && contactModel.getPhotoURL() != null && contactModel.getPhotoURL().length() > 0) {
                        // downloadImageForContact queues its own runnable on the serial executor.
                        // It therefore starts only after this task has finished the insert, and it
                        // finds the new row by object id.
                        AppDatabase.this.downloadImageForContact(contactModel.getPhotoURL(), objectId);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void batchSavingContacts(List<ContactInsideApp> contacts) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Insert-only batch: contacts whose object id is already stored are skipped, not
                // updated. Unlike saveContact, it stores the raw phone number, takes the account
                // email from each model, copies no photo bytes, and downloads a photo whenever a
                // URL is present.
                for(ContactInsideApp contactInsideApp : PhoneNumbersUtil.nullToEmpty(contacts)) {
                    String objectId = contactInsideApp.getObjectId();
                    ContactInAppEntity contactInAppEntity = AppDatabase.this.contactInAppDao().findFirstByObjectId(objectId);
                    if (contactInAppEntity == null) {
                        contactInAppEntity = new ContactInAppEntity();
                        contactInAppEntity.setObjectId(objectId);
                        contactInAppEntity.setContactPhoneNumber(contactInsideApp.getContactPhonenumber());
                        contactInAppEntity.setContactFirstName(contactInsideApp.getContactFirstname());
                        contactInAppEntity.setContactLastName(contactInsideApp.getContactLastname());
                        contactInAppEntity.setCompanyName(contactInsideApp.getCompanyName());
                        contactInAppEntity.setCreateTime(contactInsideApp.getCreateTime().getTime());
                        contactInAppEntity.setAlreadyFriend(contactInsideApp.isBeingFriendAlready());
                        contactInAppEntity.setLocalMaskNumber(contactInsideApp.getLocalNumber());
                        contactInAppEntity.setAccountEmail(contactInsideApp.getAccountEmail());

                        AppDatabase.this.contactInAppDao().insertAll(contactInAppEntity);
                        if (contactInsideApp.getPhotoURL() != null && contactInsideApp.getPhotoURL().length() > 0 ) {
                            // Each download is a separate queued runnable; all of them run one
                            // after another once this whole batch has finished.
                            AppDatabase.this.downloadImageForContact(contactInsideApp.getPhotoURL(), objectId);
                        }
                    }
                }
            }
        });
    }
    public void downloadImageForContact(String photoURL, String objectId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Fetches the image on the worker, then re-reads the row by object id. If the
                // fetch fails or the row has been deleted in the meantime, nothing changes.
                byte[] data = PhoneNumbersUtil.dataWithContentsOfURL(photoURL);
                if (data != null) {
                    ContactInAppEntity contactInAppEntity = AppDatabase.this.contactInAppDao().findFirstByObjectId(objectId);
                    if (contactInAppEntity != null) {
                        contactInAppEntity.setContactPhoto(data);
                        AppDatabase.this.contactInAppDao().updateAll(contactInAppEntity);
                    }
                }
            }
        });
    }
    public void contactsInAppOfAccount(String localMaskNumber, String email, DBCallbackList callback) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // Loads the account's contacts through findAllByLocalNumberOrEmail and maps each
                // one as an in-app contact with the friend flag forced to false.
                List<ContactInAppEntity> contactInAppEntities = AppDatabase.this.contactInAppDao().findAllByLocalNumberOrEmail(localMaskNumber, email);
                List<ContactInsideApp> ret = new ArrayList<>();
                for (ContactInAppEntity contactInAppEntity : PhoneNumbersUtil.nullToEmpty(contactInAppEntities)) {
                    ret.add(AppDatabase.this.contactModelWithEntity(contactInAppEntity, false, ContactInsideApp.PTSContactTypeInApp));
                }
                return ret;
            }

            @Override
            protected void onPostExecute(List info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public void contactInAppOfPhoneNumber(String contactPhoneNumber, String localMaskNumber, String email, DBCallbackObject callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // Looks up one contact by phone number within the given mask number and email, and
                // delivers null when none matches.
                ContactInAppEntity contactInAppEntity = AppDatabase.this.contactInAppDao().findFirstByContactPhoneNumber(contactPhoneNumber, localMaskNumber, email);
                if (contactInAppEntity != null) {
                    return AppDatabase.this.contactModelWithEntity(contactInAppEntity, false, ContactInsideApp.PTSContactTypeInApp);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object info) {
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public void deleteAppContact(ContactInsideApp contactModel, String localNumber, DBCallbackMap completion) {

        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // A non-empty object id identifies the contact. A contact without one is deleted
                // by the pair of local number and the model's raw phone number.
                if (contactModel.getObjectId() != null && contactModel.getObjectId().length() > 0) {
                    AppDatabase.this.contactInAppDao().deleteAllByObjectId(contactModel.getObjectId());
                } else {
                    AppDatabase.this.contactInAppDao().deleteAllByNumberPare(localNumber, contactModel.getContactPhonenumber());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    //-------------- contact group -----------
    public void contactGroupExisting(String groupName, DBCallbackMap completion) {
        // The callback's boolean says whether a group with exactly that name is stored; its map is
        // always null.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                ContactGroupEntity contactGroupEntity = AppDatabase.this.contactGroupDao().findFirstByName(groupName);
                return (contactGroupEntity != null);
            }

            @Override
            protected void onPostExecute(Boolean existing) {
                if (completion != null) {
                    completion.onResponse(existing, null);
                }
            }
        };
        task.execute();
    }
    public void saveContactGroupNaming(String groupName, String contacts, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {

            @Override
            protected Map doInBackground(Void... voids) {
                // Upserts by group name; contacts is a single String stored as is. A new group
                // gets a random UUID as its id and the current time as createAt. An existing group
                // keeps both and only has its contacts replaced.
                ContactGroupEntity contactGroupEntity = AppDatabase.this.contactGroupDao().findFirstByName(groupName);
                if (contactGroupEntity == null) {
                    contactGroupEntity = new ContactGroupEntity();
                    contactGroupEntity.setGroupName(groupName);
                    contactGroupEntity.setContacts(contacts);
                    contactGroupEntity.setGroupObjID(UUID.randomUUID().toString());
                    contactGroupEntity.setCreateAt((new Date()).getTime());
                    AppDatabase.this.contactGroupDao().insertAll(contactGroupEntity);

                } else {
                    contactGroupEntity.setContacts(contacts);
                    AppDatabase.this.contactGroupDao().updateAll(contactGroupEntity);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map groupInfo) {
                if (completion != null) {
                    completion.onResponse(true, groupInfo);
                }
            }
        };

        task.execute();
    }
    public void deleteContactGroupNaming(String groupName, DBCallbackMap completion) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // ok is true only when a row with that name existed and was deleted.
                ContactGroupEntity contactGroupEntity = AppDatabase.this.contactGroupDao().findFirstByName(groupName);
                if (contactGroupEntity != null) {
                    AppDatabase.this.contactGroupDao().delete(contactGroupEntity);
                    return true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (completion != null) {
                    completion.onResponse(ok, null);
                }
            }
        };
        task.execute();
    }
    // A group left with zero contacts is deleted instead of saved. Otherwise the group found by
    // the old name is renamed to the new name with the new contacts, or created under the new name
    // if missing.
    public void updateContactGroupNaming(String groupName, ContactsGroupingModel newGroupInfo, DBCallbackMap completion) {

        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                if (newGroupInfo.contactCount() == 0) {
                    // Deletes by the old name, which the stored row still has.
                    AppDatabase.this.contactGroupDao().deleteByName(groupName);
                } else {
                    ContactGroupEntity contactGroupEntity = AppDatabase.this.contactGroupDao().findFirstByName(groupName);
                    if (contactGroupEntity == null) {
                        contactGroupEntity = new ContactGroupEntity();
                        contactGroupEntity.setGroupName(newGroupInfo.getGroupName());
                        contactGroupEntity.setContacts(newGroupInfo.getContacts());
                        // A group missing under the old name is created with a new UUID and
                        // creation time.
                        contactGroupEntity.setGroupObjID(UUID.randomUUID().toString());
                        contactGroupEntity.setCreateAt((new Date()).getTime());
                        AppDatabase.this.contactGroupDao().insertAll(contactGroupEntity);
                    } else {
                        // Only contacts and name change, so a renamed group keeps its UUID and
                        // createAt.
                        contactGroupEntity.setContacts(newGroupInfo.getContacts());
                        contactGroupEntity.setGroupName(newGroupInfo.getGroupName());
                        AppDatabase.this.contactGroupDao().updateAll(contactGroupEntity);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void allContactGroups(DBCallbackList completion) {

        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // Passes the column name createAt to the DAO for ordering; each model converts the
                // stored epoch milliseconds back to a Date.
                List<ContactGroupEntity> entities = AppDatabase.this.contactGroupDao().getAllSortedBy("createAt");
                List<ContactsGroupingModel> rtnInfos = new ArrayList<>();
                for (ContactGroupEntity entity : PhoneNumbersUtil.nullToEmpty(entities)) {
                    ContactsGroupingModel model = new ContactsGroupingModel();
                    model.setGroupName(entity.getGroupName());
                    model.setContacts(entity.getContacts());
                    model.setCreateAt(new Date(entity.getCreateAt()));
                    model.setGroupObjID(entity.getGroupObjID());
                    rtnInfos.add(model);
                }
                return rtnInfos;
            }

            @Override
            protected void onPostExecute(List groups) {
                if (completion != null) {
                    completion.onResponse(groups);
                }
            }
        };
        task.execute();
    }
    public void contactGroupsContaining(ContactInsideApp contactInsideApp, DBCallbackObject completion) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                List<ContactGroupEntity> entities = AppDatabase.this.contactGroupDao().getAllContains(contactInsideApp.getContactPhonenumber());
                StringBuilder stringBuilder = new StringBuilder();
                for (ContactGroupEntity entity : PhoneNumbersUtil.nullToEmpty(entities)) {
                    // Joins the names of groups whose contacts match the raw phone number,
                    // separated by " | ". Groups A and B give "A | B"; no match gives an empty
                    // String, never null.
                    if (stringBuilder.length() == 0) {
                        stringBuilder.append(entity.getGroupName());
                    } else {
                        stringBuilder.append(" | ");
                        stringBuilder.append(entity.getGroupName());
                    }
                }
                return stringBuilder.toString();
            }

            @Override
            protected void onPostExecute(Object groupInfos) {
                if (completion != null) {
                    completion.onResponse(groupInfos);
                }
            }
        };
        task.execute();
    }
    //------------- call record --------------
    public void saveRecord(CallRecordingsModel callRecordModel, String localMaskNumber) {
        // Records a call. The callee's location comes from the location cache when an entry
        // exists. Otherwise the record is stored now with "UnKnown", and a remote lookup patches
        // it later.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final String calleeNumber = callRecordModel.getCalleeNumber();
                // look up cached location info
                NumberLocationEntity locInfo = AppDatabase.this.numberLocationDao().findByNumber(calleeNumber);
                // Start time is captured for the later patch, which finds the record by local mask
                // number and start time.
                final long startTime = callRecordModel.getStartTime().getTime();
                String location = "UnKnown";
                if (locInfo != null) {
                    location = locInfo.getLocation();
                } else {
                    CloudNumberService.searchNumberLocation(calleeNumber, new CloudNumberService.APICallbackString() {
                        @Override
                        public void onResponse(String response) {
                            // The response is handled by queueing another runnable on the serial
                            // executor. That runnable cannot start before this outer runnable
                            // ends, so the insert below has always happened before the patch looks
                            // the record up.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    NumberLocationEntity newLocInfo = new NumberLocationEntity();
                                    newLocInfo.setNumber(calleeNumber);
                                    String location = "UnKnown";
                                    if (response != null) {
                                        location = response;
                                    }
                                    newLocInfo.setLocation(location);
                                    // Even a null response is cached as "UnKnown", so findByNumber
                                    // finds an entry next time and that number is not looked up
                                    // remotely again.
                                    AppDatabase.this.numberLocationDao().insertAll(newLocInfo);

                                    // The record is found by local mask number and start time, and
                                    // only its location column changes.
                                    CallRecordEntity callRecordEntity = AppDatabase.this.callRecordDao().findFirstByNumber(localMaskNumber, startTime);
                                    if (callRecordEntity != null) {
                                        callRecordEntity.setToLocation(location);
                                        AppDatabase.this.callRecordDao().updateAll(callRecordEntity);
                                    }
                                }
                            });
                        }
                    });
                }

                CallRecordEntity callRecordEntity = new CallRecordEntity();
                callRecordEntity.setLocalMaskNumber(localMaskNumber);
                callRecordEntity.setCalleeNumber(calleeNumber);
                callRecordEntity.setStartTime(callRecordModel.getStartTime().getTime());
                callRecordEntity.setEndTime(callRecordModel.getEndTime().getTime());
                callRecordEntity.setInComming(callRecordModel.isBeingInComming());
                callRecordEntity.setHasConnect(callRecordModel.isWasConnected());
                callRecordEntity.setToLocation(location);
                // New records start with an empty identify info.
                callRecordEntity.setIdentifyInfo("");

                AppDatabase.this.callRecordDao().insertAll(callRecordEntity);
            }
        });
    }

    public void deleteCallRecords(final List<CallRecordingsModel> records, final String localMaskNumber, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Deletes by local number, callee and start time for each record; records must not
                // be null.
                for (CallRecordingsModel record : records) {
                    AppDatabase.this.callRecordDao().deleteAllByNumberPare(localMaskNumber, record.getCalleeNumber(), record.getStartTime().getTime());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public CallRecordingsModel callRecordingsModelWithEntity(CallRecordEntity entity) {
        // The local mask number is not copied into the model.
        CallRecordingsModel model = new CallRecordingsModel();
        model.setCalleeNumber(entity.getCalleeNumber());
        model.setStartTime(new Date(entity.getStartTime()));
        model.setEndTime(new Date(entity.getEndTime()));
        model.setBeingInComming(entity.isInComming());
        model.setWasConnected(entity.isHasConnect());
        model.setToLocation(entity.getToLocation());
        model.setIdentifyInfo(entity.getIdentifyInfo());
        return model;
    }
    public void identifiedCallRecords(DBCallbackList completion) {

        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // Maps whatever identifiedCallRecords returns; an empty result gives an empty
                // list.
                List<CallRecordEntity> entities = AppDatabase.this.callRecordDao().identifiedCallRecords();
                List<CallRecordingsModel> rtnInfos = new ArrayList<>();
                for (CallRecordEntity entity : PhoneNumbersUtil.nullToEmpty(entities)) {
                    rtnInfos.add(AppDatabase.this.callRecordingsModelWithEntity(entity));
                }
                return rtnInfos;
            }

            @Override
            protected void onPostExecute(List entities) {
                if (completion != null) {
                    completion.onResponse(entities);
                }
            }
        };
        task.execute();
    }
    public List<CallRecordingsModel> recordingsForNumber(String number) {

        // Passes startTime as the ordering column.
        List<CallRecordEntity> entities = callRecordDao().findAllByNumber(number, "startTime");
        List<CallRecordingsModel> rtnInfos = new ArrayList<>();
        for (CallRecordEntity entity : PhoneNumbersUtil.nullToEmpty(entities)) {
            rtnInfos.add(callRecordingsModelWithEntity(entity));
        }
        return rtnInfos;
    }
    public void recordingsForNumber(String localMaskNumber, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return AppDatabase.this.recordingsForNumber(localMaskNumber);
            }

            @Override
            protected void onPostExecute(List records) {
                if (completion != null) {
                    completion.onResponse(records);
                }
            }
        };
        task.execute();
    }
    public List<CallRecordingsModel> recordingsForNumber(String localMaskNumber, String calleeNumber, Date date) {

        // Limits records to the calendar day of date, from PhoneNumbersUtil's start of day to its
        // end of day, for one pair of local and callee number.
        List<CallRecordEntity> entities = callRecordDao().findAllByNumberPare(localMaskNumber, calleeNumber
                , PhoneNumbersUtil.getStartOfDay(date).getTime(), PhoneNumbersUtil.getEndOfDay(date).getTime(), "startTime");
        List<CallRecordingsModel> rtnInfos = new ArrayList<>();
        for (CallRecordEntity entity : PhoneNumbersUtil.nullToEmpty(entities)) {
            rtnInfos.add(callRecordingsModelWithEntity(entity));
        }
        return rtnInfos;
    }
    public void recordingsForNumber(String localMaskNumber, String calleeNumber, Date date, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return AppDatabase.this.recordingsForNumber(localMaskNumber, calleeNumber, date);
            }

            @Override
            protected void onPostExecute(List records) {
                if (completion != null) {
                    completion.onResponse(records);
                }
            }
        };
        task.execute();
    }
    //--------------- message ---------------
    public void updateMessageEntityWithModel(MessageEntity messageEntity, MessagingInfo messagingInfo) {
        // Writes every model field into the row except a few. The server object id is set by the
        // MessageEntity constructor instead. Paid, showTips and the two fax fields are left alone,
        // so on the update path they keep their stored values.
        messageEntity.setLocalMaskNumber(messagingInfo.getLocalMaskNumber());
        messageEntity.setCalleeNumber(messagingInfo.getCalleeNumber());
        messageEntity.setTime(messagingInfo.getTime().getTime());
        messageEntity.setHasSuccessed(messagingInfo.isWasSuccessed());
        messageEntity.setInComming(messagingInfo.isBeInComming());
        messageEntity.setHasRead(messagingInfo.isWasRead());
        messageEntity.setMessageType(messagingInfo.getMessageType());
        messageEntity.setSmsContent(messagingInfo.getSmsContent());
        messageEntity.setMmsContent(messagingInfo.getMmsContent());
        messageEntity.setAdd_name(messagingInfo.getAdd_name());
        messageEntity.setAdd_vicinity(messagingInfo.getAdd_vicinity());
        messageEntity.setAdd_latitude(messagingInfo.getAdd_latitude());
        messageEntity.setAdd_longitude(messagingInfo.getAdd_longitude());
        messageEntity.setAdd_thumb(messagingInfo.getAdd_thumb());
        messageEntity.setAd_showInvite(messagingInfo.isAd_showInvite());
        messageEntity.setVideoURL(messagingInfo.getVideoURL());
        messageEntity.setVidThumbURL(messagingInfo.getVidThumbURL());
        messageEntity.setVideoThumb(messagingInfo.getVideoThumb());
        messageEntity.setVidLocalPath(messagingInfo.getVidLocalPath());
        messageEntity.setVideoDuration(messagingInfo.getVideoDuration());
        messageEntity.setState(messagingInfo.getState());
        messageEntity.setFileLocalPath(messagingInfo.getFileLocalPath());
        messageEntity.setFileRemotePath(messagingInfo.getFileRemotePath());
        messageEntity.setPdf_pageNumber(messagingInfo.getPdf_pageNumber());
        messageEntity.setPdf_thumb(messagingInfo.getPdf_thumb());
    }
    public MessagingInfo messagingInfoWithEntity(MessageEntity entity) {

        // Inverse mapping, which does read paid, showTips and the fax fields.
        MessagingInfo messagingInfo = new MessagingInfo();
        messagingInfo.setMessageObjectIdOfServer(entity.getMessageObjectId());
        messagingInfo.setLocalMaskNumber(entity.getLocalMaskNumber());
        messagingInfo.setCalleeNumber(entity.getCalleeNumber());
        messagingInfo.setTime(new Date(entity.getTime()));
        messagingInfo.setWasSuccessed(entity.isHasSuccessed());
        messagingInfo.setBeInComming(entity.isInComming());
        messagingInfo.setWasRead(entity.isHasRead());
        messagingInfo.setMessageType(entity.getMessageType());
        messagingInfo.setSmsContent(entity.getSmsContent());
        messagingInfo.setMmsContent(entity.getMmsContent());
        messagingInfo.setPaid(entity.getPaid());
        messagingInfo.setShowTips(entity.isShowTips());
        messagingInfo.setAdd_name(entity.getAdd_name());
        messagingInfo.setAdd_vicinity(entity.getAdd_vicinity());
        messagingInfo.setAdd_latitude(entity.getAdd_latitude());
        messagingInfo.setAdd_longitude(entity.getAdd_longitude());
        messagingInfo.setAdd_thumb(entity.getAdd_thumb());
        messagingInfo.setAd_showInvite(entity.isAd_showInvite());
        messagingInfo.setVideoURL(entity.getVideoURL());
        messagingInfo.setVidThumbURL(entity.getVidThumbURL());
        messagingInfo.setVideoThumb(entity.getVideoThumb());
        messagingInfo.setVidLocalPath(entity.getVidLocalPath());
        // Video duration is narrowed to int with a cast.
        messagingInfo.setVideoDuration((int)entity.getVideoDuration());
        messagingInfo.setState(entity.getState());
        messagingInfo.setFileLocalPath(entity.getFileLocalPath());
        messagingInfo.setFileRemotePath(entity.getFileRemotePath());
        messagingInfo.setPdf_pageNumber(entity.getPdf_pageNumber());
        messagingInfo.setPdf_thumb(entity.getPdf_thumb());
        messagingInfo.setFaxStatusObjectId(entity.getFaxStatusObjectId());
        messagingInfo.setFaxFinalStatus(entity.getFaxFinalStatus());
        return messagingInfo;
    }
    public void saveMessaging(List<MessagingInfo> messages, boolean isPushSave, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {

                // Counts newly inserted messages per local mask number as nested maps. For
                // example, two new texts and one picture for mask number N give {N={txtC=2,
                // imgC=1}}. Rows that already exist are updated and not counted.
                Map addedCounters = new HashMap();

                for (MessagingInfo messagingInfo : PhoneNumbersUtil.nullToEmpty(messages)) {
                    // Upserts by server object id, so receiving the same message twice updates one
                    // row instead of adding a second.
                    MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messagingInfo.getMessageObjectIdOfServer());
                    if (messageEntity == null) {
                        messageEntity = new MessageEntity(messagingInfo.getMessageObjectIdOfServer());

                        String localMaskNumber = messagingInfo.getLocalMaskNumber();
                        Map conuters = (Map) addedCounters.get(localMaskNumber);
                        if (conuters == null) {
                            conuters = new HashMap();
                            addedCounters.put(localMaskNumber, conuters);
                        }
                        // Every type other than text, not only pictures, is counted under imgC.
                        if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeText) {
                            Integer cnt = (Integer) conuters.get("txtC");
                            if (cnt == null) {
                                cnt = 0;
                            }
                            conuters.put("txtC", cnt + 1);
                        } else {
                            Integer cnt = (Integer) conuters.get("imgC");
                            if (cnt == null) {
                                cnt = 0;
                            }
                            conuters.put("imgC", cnt + 1);
                        }

                        AppDatabase.this.updateMessageEntityWithModel(messageEntity, messagingInfo);
                        AppDatabase.this.messageDao().insertAll(messageEntity);
                    } else {
                        AppDatabase.this.updateMessageEntityWithModel(messageEntity, messagingInfo);
                        AppDatabase.this.messageDao().updateAll(messageEntity);
                    }
                }
                return addedCounters;
            }

            @Override
            protected void onPostExecute(Map addedCounters) {
                // For pushed messages, listeners are told to reload even when nothing new was
                // inserted. The accounting refresh runs only when the counter map holds at least
                // one mask number, which means a message was inserted.
                if (isPushSave) {
                    NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kHaveReceivedMessage2ReloadNotification, null);
                    if (addedCounters.keySet().size() > 0) {
                        UpdateAccountingHelper.updateAccountingInBackground(false);
                    }
                }
                if (completion != null) {
                    completion.onResponse(true, addedCounters);
                }
            }
        };
        task.execute();
    }
    public void updateMessagingState(List<MessagingInfo> messages) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Applies the state and a few type-specific fields from each model to its stored
                // row, then writes them all in one updateAll call. Location messages update the
                // invite flag, pictures the text column, and videos both URLs. Each message must
                // already be stored.
                List<MessageEntity> messageEntities = new ArrayList<>();
                for (MessagingInfo messagingInfo : PhoneNumbersUtil.nullToEmpty(messages)) {
                    MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messagingInfo.getMessageObjectIdOfServer());
                    messageEntity.setState(messagingInfo.getState());
                    if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeLocation) {
                        messageEntity.setAd_showInvite(messagingInfo.isAd_showInvite());
                    } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture) {
                        messageEntity.setSmsContent(messagingInfo.getSmsContent());
                    } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeVideo) {
                        messageEntity.setVideoURL(messagingInfo.getVideoURL());
                        messageEntity.setVidThumbURL(messagingInfo.getVidThumbURL());
                    }
                    messageEntities.add(messageEntity);
                }

                AppDatabase.this.messageDao().updateAll(messageEntities.toArray(new MessageEntity[0]));
                // The extra lookup only logs the first message's new state.
                if (messages != null && !messages.isEmpty()) {
                    MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messages.get(0).getMessageObjectIdOfServer());
                    Log.d("AppDataBase", "state ======== " + messageEntity.getState());
                }
            }
        });
    }
    public void updateMessagingStateWithACKInfos(Map<String, Object> ackInfos) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageEntity> messageEntities = new ArrayList<>();
                // ackInfos maps a server object id to a map whose "state" value must be an
                // Integer, and every id must already have a row.
                for (String objectId : ackInfos.keySet()) {
                    Map info = (Map) ackInfos.get(objectId);
                    MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(objectId);
                    messageEntity.setState((Integer) info.get("state"));
                    messageEntities.add(messageEntity);
                }

                AppDatabase.this.messageDao().updateAll(messageEntities.toArray(new MessageEntity[0]));
            }
        });
    }
    public void messagingWithMessageObjectIds(List<String> objectIds, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                List<MessagingInfo> rtnInfo = new ArrayList<>();
                List<MessageEntity> messageEntities = AppDatabase.this.messageDao().loadAllByMessageObjectIds(objectIds);
                for (MessageEntity messageEntity : PhoneNumbersUtil.nullToEmpty(messageEntities)) {
                    MessagingInfo messagingInfo = AppDatabase.this.messagingInfoWithEntity(messageEntity);
                    // A picture without payload bytes is skipped, so returned picture messages
                    // always carry mmsContent; the message lists below apply the same filter.
                    if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                        continue;
                    }
                    rtnInfo.add(messagingInfo);
                }
                return rtnInfo;
            }

            @Override
            protected void onPostExecute(List messageInfos) {
                if (completion != null) {
                    completion.onResponse(messageInfos);
                }
            }
        };
        task.execute();
    }
    public void saveMessaging(MessagingInfo messageModel, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Inserts without looking up the object id first, unlike the list overload.
                MessageEntity messageEntity = new MessageEntity(messageModel.getMessageObjectIdOfServer());
                AppDatabase.this.updateMessageEntityWithModel(messageEntity, messageModel);
                AppDatabase.this.messageDao().insertAll(messageEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map result) {
                if (completion != null) {
                    completion.onResponse(true, result);
                }
            }
        };
        task.execute();
    }
    public void saveMessaging(MessagingInfo messageModel, List<ContactInsideApp> contacts, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {

                List<MessageEntity> messageEntities = new ArrayList<>();

                // Fans one message out to several contacts: one row per contact, all with the same
                // server object id, each with that contact's formatted number as callee. contacts
                // must not be null, and all rows go in a single insertAll call.
                for (ContactInsideApp contactInsideApp : contacts) {
                    MessageEntity messageEntity = new MessageEntity(messageModel.getMessageObjectIdOfServer());
                    AppDatabase.this.updateMessageEntityWithModel(messageEntity, messageModel);
                    messageEntity.setCalleeNumber(contactInsideApp.formatedNumber());
                    messageEntities.add(messageEntity);
                }

                AppDatabase.this.messageDao().insertAll(messageEntities.toArray(new MessageEntity[0]));
                return null;
            }

            @Override
            protected void onPostExecute(Map result) {
                if (completion != null) {
                    completion.onResponse(true, result);
                }
            }
        };
        task.execute();
    }


    public void messagingForNumber(String number, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                List<MessagingInfo> rtnInfos = new ArrayList<>();
                // Open messages are merged in ahead of the stored ones. When there is at least
                // one, the combined list is sorted newest first; when there are none, the DAO's
                // order is kept.
                List<MessagingInfo> openMessages = OpenMessenger.openMessagesForPreview(true);
                rtnInfos.addAll(openMessages);
                List<MessageEntity> messageEntities = AppDatabase.this.messageDao().findAllByNumberNonInvite(number);
                for (MessageEntity messageEntity : PhoneNumbersUtil.nullToEmpty(messageEntities)) {
                    MessagingInfo messagingInfo = AppDatabase.this.messagingInfoWithEntity(messageEntity);
                    if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                        continue;
                    }
                    rtnInfos.add(messagingInfo);
                }
                if (openMessages.size() > 0) {
                    Collections.sort(rtnInfos, new Comparator<MessagingInfo>() {
                        @Override
                        public int compare(MessagingInfo m0, MessagingInfo m1) {
                            // Comparing m1 with m0 gives descending time, so 10:05 comes before
                            // 10:00.
                            return m1.getTime().compareTo(m0.getTime());
                        }
                    });
                }
                return rtnInfos;
            }

            @Override
            protected void onPostExecute(List messageInfos) {
                if (completion != null) {
                    completion.onResponse(messageInfos);
                }
            }
        };
        task.execute();
    }
    public void messagingToContact(ContactInsideApp contact, String localNumber, boolean apnIncluded, DBCallbackList completion) {

        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                String contactNumber = contact.formatedNumber();
                List<MessagingInfo> rtnInfos = new ArrayList<>();
                List<MessagingInfo> openMessages = null;
                // Open messages are added only for the contact whose formatted number equals this
                // fixed string.
                if (contactNumber != null && contactNumber.equals("+00000000000")) {
                    openMessages = OpenMessenger.openMessagesForPreview(false);
                    rtnInfos.addAll(openMessages);
                }

                List<MessageEntity> messageEntities = AppDatabase.this.messageDao().findAllByNumberPare(localNumber, contactNumber);
                for (MessageEntity messageEntity : PhoneNumbersUtil.nullToEmpty(messageEntities)) {
                    // Successful invite messages are dropped unless apnIncluded is true; failed
                    // invites always stay.
                    if (!apnIncluded && messageEntity.getMessageType() == MessagingInfo.MessageTypeInvite && messageEntity.isHasSuccessed()) {
                        continue;
                    }
                    MessagingInfo messagingInfo = AppDatabase.this.messagingInfoWithEntity(messageEntity);
                    if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                        continue;
                    }
                    rtnInfos.add(messagingInfo);
                }
                if (openMessages != null && openMessages.size() > 0) {
                    Collections.sort(rtnInfos, new Comparator<MessagingInfo>() {
                        @Override
                        public int compare(MessagingInfo m0, MessagingInfo m1) {
                            // Ascending here, oldest first, which is the reverse of
                            // messagingForNumber's order.
                            return m0.getTime().compareTo(m1.getTime());
                        }
                    });
                }
                return rtnInfos;
            }

            @Override
            protected void onPostExecute(List infos) {
                if (completion != null) {
                    completion.onResponse(infos);
                }
            }
        };
        task.execute();
    }
    public void deleteMessage(MessagingInfo messageModel, String localNumber, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Deletes the row found by server object id, so the message must be stored.
                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messageModel.getMessageObjectIdOfServer());
                AppDatabase.this.messageDao().delete(messageEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void deleteAllMessage(MessagingInfo messageModel, String localNumber, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Deletes the whole conversation between localNumber and the model's callee
                // number, not just this message.
                AppDatabase.this.messageDao().deleteAllByNumberPare(localNumber, messageModel.getCalleeNumber());
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void markMessagingStateAdRead(MessagingInfo messageModel, DBCallbackMap completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Sets only the read flag; the state and other columns are written back unchanged.
                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messageModel.getMessageObjectIdOfServer());
                messageEntity.setHasRead(true);
                AppDatabase.this.messageDao().updateAll(messageEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public void updateMessagingSendState(MessagingInfo messagingModel, DBCallbackMap completion) {

        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Copies only the send-success flag from the model.
                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(messagingModel.getMessageObjectIdOfServer());
                messageEntity.setHasSuccessed(messagingModel.isWasSuccessed());
                AppDatabase.this.messageDao().updateAll(messageEntity);
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse(true, info);
                }
            }
        };
        task.execute();
    }
    public List<MessagingInfo> allUnreadMessaging() {

        List<MessagingInfo> rtnInfos = new ArrayList<>();
        // Blocking read of the rows the DAO reports as unread, with the same picture filter as the
        // other lists.
        List<MessageEntity> messageEntities = messageDao().findAllUnreadMessages();
        for (MessageEntity messageEntity : PhoneNumbersUtil.nullToEmpty(messageEntities)) {
            MessagingInfo messagingInfo = messagingInfoWithEntity(messageEntity);
            if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                continue;
            }
            rtnInfos.add(messagingInfo);

        }
        return rtnInfos;
    }
    public void allUnreadMessaging(DBCallbackList completion) {

        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return AppDatabase.this.allUnreadMessaging();
            }

            @Override
            protected void onPostExecute(List messages) {
                if (completion != null) {
                    completion.onResponse(messages);
                }
            }
        };
        task.execute();
    }
    public void updateLeftCoinsBoughtMessage(int leftCoin, String boughtMessage) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Two separate writes: the current account's coin balance becomes leftCoin, then
                // the message whose object id is boughtMessage gets paid set to 100. Both rows
                // must exist.
                UserAccountEntity userAccountEntity = AppDatabase.this.userAccountDao().findFirstByEmail(PhoneNumbersUtil.currentEmail());
                userAccountEntity.setCoins(leftCoin);
                AppDatabase.this.userAccountDao().updateAll(userAccountEntity);

                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(boughtMessage);
                messageEntity.setPaid(100);
                AppDatabase.this.messageDao().updateAll(messageEntity);
            }
        });
    }
    public void invitedMessageForNumber(String localNumber, String calleeNumber, DBCallbackObject completion) {

        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // Delivers the first invite message for the pair as a model, or null when there is
                // none.
                MessageEntity messageEntity = AppDatabase.this.messageDao().findFirstInvitedForNumber(localNumber, calleeNumber);
                if (messageEntity != null) {
                    return AppDatabase.this.messagingInfoWithEntity(messageEntity);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object info) {
                if (completion != null) {
                    completion.onResponse(info);
                }
            }
        };
        task.execute();
    }
    public void updateVideoMessagingStatus(MessagingInfo videoMessaging) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(videoMessaging.getMessageObjectIdOfServer());
                // The success flag and state are always copied. The local path and duration are
                // copied only when the send succeeded, so a failed attempt keeps the previous
                // values.
                messageEntity.setHasSuccessed(videoMessaging.isWasSuccessed());
                messageEntity.setState(videoMessaging.getState());
                if (videoMessaging.isWasSuccessed()) {
                    messageEntity.setVidLocalPath(videoMessaging.getVidLocalPath());
                    messageEntity.setVideoDuration(videoMessaging.getVideoDuration());
                }
                AppDatabase.this.messageDao().updateAll(messageEntity);
            }
        });
    }

    public void updateVerifySMSStatus(MessagingInfo verifySMS) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(verifySMS.getMessageObjectIdOfServer());
                // Copies only paid and showTips, the two columns that updateMessageEntityWithModel
                // leaves alone.
                messageEntity.setPaid(verifySMS.getPaid());
                messageEntity.setShowTips(verifySMS.isShowTips());

                AppDatabase.this.messageDao().updateAll(messageEntity);
            }
        });
    }

    //-------------- black list ----------------
    public void blackingPhoneNumber(String blockedPhoneNumber, String localMaskNumber, DBCallbackVoid completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // Checks before inserting, so blocking the same pair twice stores one row. The
                // check and the insert run inside one serial task, so two calls made through here
                // cannot interleave.
                boolean isInBlackList = AppDatabase.this.isBlackedPhoneNumber(blockedPhoneNumber, localMaskNumber);
                if (!isInBlackList) {
                    BlackNumberEntity blackNumberEntity = new BlackNumberEntity();
                    blackNumberEntity.setLocalMaskNumber(localMaskNumber);
                    blackNumberEntity.setBlackNumber(blockedPhoneNumber);
                    AppDatabase.this.blackNumberDao().insertAll(blackNumberEntity);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse();
                }
            }
        };
        task.execute();
    }
    public void unBlackingPhoneNumber(String unBlockedPhoneNumber, String localMaskNumber, DBCallbackVoid completion) {
        AsyncTask<Void, Void, Map> task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                // The DAO takes the local mask number first, then the blocked number; nothing is
                // deleted when the pair is not stored.
                BlackNumberEntity blackNumberEntity = AppDatabase.this.blackNumberDao().findBlackNumberPare(localMaskNumber, unBlockedPhoneNumber);
                if (blackNumberEntity != null) {
                    AppDatabase.this.blackNumberDao().delete(blackNumberEntity);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map info) {
                if (completion != null) {
                    completion.onResponse();
                }
            }
        };
        task.execute();
    }
    public boolean isBlackedPhoneNumber(String blockedPhoneNumber, String localMaskNumber) {
        // The arguments are swapped for the DAO, which takes the local mask number first.
        BlackNumberEntity blackNumberEntity = blackNumberDao().findBlackNumberPare(localMaskNumber, blockedPhoneNumber);
        return (blackNumberEntity != null);
    }
    public void isBlackedPhoneNumber(String blockedPhoneNumber, String localMaskNumber, DBCallbackObject completion) {

        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AppDatabase.this.isBlackedPhoneNumber(blockedPhoneNumber, localMaskNumber);
            }

            @Override
            protected void onPostExecute(Object blacked) {
                if (completion != null) {
                    completion.onResponse(blacked);
                }
            }
        };
        task.execute();
    }

    public void storeBlackListInfo(final List<Map> blackList) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Imports server entries. Each map needs String values under "number" (the local
                // mask number) and "blocked_incomming"; entries missing either are skipped. Pairs
                // already stored are not duplicated, and nothing is removed here, so unblocks have
                // to go through unBlackingPhoneNumber.
                for (Map blackInfo : PhoneNumbersUtil.nullToEmpty(blackList)) {

                    String localMaskNumber = (String) blackInfo.get("number");
                    String blockedNumber = (String) blackInfo.get("blocked_incomming");
                    if (localMaskNumber != null && blockedNumber != null) {
                        BlackNumberEntity blackNumberEntity = AppDatabase.this.blackNumberDao().findBlackNumberPare(localMaskNumber, blockedNumber);
                        if (blackNumberEntity == null) {
                            blackNumberEntity = new BlackNumberEntity();
                            blackNumberEntity.setLocalMaskNumber(localMaskNumber);
                            blackNumberEntity.setBlackNumber(blockedNumber);
                            AppDatabase.this.blackNumberDao().insertAll(blackNumberEntity);
                        }
                    }
                }
            }
        });
    }
    //------------ message searching ---------
    public void filteredMessagesForSearching(String searchContent, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // A null or empty search string delivers null, not an empty list, to the callback.
                if (searchContent != null && searchContent.length() > 0) {
                    List<MessageEntity> messageEntities = AppDatabase.this.messageDao().getAllContains(searchContent);
                    List<MessagingInfo> rtnInfos = new ArrayList<>();
                    for (MessageEntity messageEntity : PhoneNumbersUtil.nullToEmpty(messageEntities)) {
                        MessagingInfo messagingInfo = AppDatabase.this.messagingInfoWithEntity(messageEntity);
                        if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                            continue;
                        }
                        rtnInfos.add(messagingInfo);
                    }
                    return rtnInfos;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List searchedInfos) {
                if (completion != null) {
                    completion.onResponse(searchedInfos);
                }
            }
        };
        task.execute();
    }
    public void saveMessageSearchingHistory(MessagingInfo messagingInfo) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // History type 0 marks message history. Re-saving an entry rewrites the same type
                // and id but keeps its createTime, so the entry does not become newer.
                SearchHistoryEntity searchHistoryEntity = AppDatabase.this.searchHistoryDao().findFirstByTypeAndObjectId(0
                        , messagingInfo.getMessageObjectIdOfServer());
                if (searchHistoryEntity != null) {
                    searchHistoryEntity.setHisType(0);
                    searchHistoryEntity.setObjectId(messagingInfo.getMessageObjectIdOfServer());
                    AppDatabase.this.searchHistoryDao().updateAll(searchHistoryEntity);
                } else {
                    searchHistoryEntity = new SearchHistoryEntity();
                    searchHistoryEntity.setHisType(0);
                    searchHistoryEntity.setObjectId(messagingInfo.getMessageObjectIdOfServer());
                    searchHistoryEntity.setCreateTime((new Date()).getTime());
                    AppDatabase.this.searchHistoryDao().insertAll(searchHistoryEntity);
                }
            }
        });
    }
    public void allMessagesSearchingHistory(DBCallbackList completion) {

        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // Each history entry is resolved to its message by object id. Entries whose
                // message has been deleted are skipped, but they stay in the history table.
                List<SearchHistoryEntity> searchHistoryEntities = AppDatabase.this.searchHistoryDao().findAllByType(0);
                List<MessagingInfo> rtnInfos = new ArrayList<>();
                for (SearchHistoryEntity searchHistoryEntity : PhoneNumbersUtil.nullToEmpty(searchHistoryEntities)) {
                    MessageEntity messageEntity = AppDatabase.this.messageDao().findByMessageObjectId(searchHistoryEntity.getObjectId());
                    if (messageEntity != null) {
                        MessagingInfo messagingInfo = AppDatabase.this.messagingInfoWithEntity(messageEntity);
                        if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture && messagingInfo.getMmsContent() == null) {
                            continue;
                        }
                        rtnInfos.add(messagingInfo);
                    }
                }
                return rtnInfos;
            }

            @Override
            protected void onPostExecute(List messages) {
                if (completion != null) {
                    completion.onResponse(messages);
                }
            }
        };
        task.execute();
    }
    public void deleteMessageSearchingHistory(MessagingInfo messagingInfo) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryEntity searchHistoryEntity = AppDatabase.this.searchHistoryDao().findFirstByTypeAndObjectId(0
                        , messagingInfo.getMessageObjectIdOfServer());
                // The entry must exist; the lookup uses the same type 0 and object id as saving.
                AppDatabase.this.searchHistoryDao().delete(searchHistoryEntity);
            }
        });
    }
    public void cleanAllMessageSearchingHistory() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Removes only type 0 entries.
                AppDatabase.this.searchHistoryDao().deleteAllByType(0);
            }
        });
    }
    //------------ subscription -----------
    public void updateSubscriptionInfoForNumber(String localMaskNumber, String productId, long expire) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // One subscription row per local mask number. The product id is always replaced,
                // but the expire time only grows: a stored 500 with expire 300 stays 500, and with
                // expire 800 becomes 800.
                RenewableIAPEntity renewableIAPEntity = AppDatabase.this.renewableIAPDao().findFirstByNumber(localMaskNumber);
                if (renewableIAPEntity != null) {
                    renewableIAPEntity.setProductId(productId);
                    renewableIAPEntity.setExpireTime(Math.max(expire, renewableIAPEntity.getExpireTime()));
                    AppDatabase.this.renewableIAPDao().updateAll(renewableIAPEntity);
                } else {
                    renewableIAPEntity = new RenewableIAPEntity();
                    renewableIAPEntity.setNumber(localMaskNumber);
                    renewableIAPEntity.setProductId(productId);
                    renewableIAPEntity.setExpireTime(expire);
                    AppDatabase.this.renewableIAPDao().insertAll(renewableIAPEntity);
                }
            }
        });
    }
    public void findSubscriptionsForProduct(String productId, DBCallbackList completion) {
        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                // Delivers the raw RenewableIAPEntity rows, not model objects.
                return AppDatabase.this.renewableIAPDao().loadAllByProductId(productId);
            }

            @Override
            protected void onPostExecute(List iaps) {
                if (completion != null) {
                    completion.onResponse(iaps);
                }
            }
        };
        task.execute();
    }
    public void checkSubscriptionUsed(final String productId, final long expire, DBCallbackObject completion) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A product counts as used as soon as any of its stored rows has an expire time
                // within 172800 of expire in either direction, or belongs to a number that is
                // still stored. Example: expire 1000000 against a stored 1100000 differs by
                // 100000, which is under 172800, so used becomes true and the loop stops.
                Boolean used = false;
                List<RenewableIAPEntity> iapEntities = AppDatabase.this.renewableIAPDao().loadAllByProductId(productId);
                for (RenewableIAPEntity iapEntity : PhoneNumbersUtil.nullToEmpty(iapEntities)) {
                    if (Math.abs(iapEntity.getExpireTime() - expire) < 172800L) {
                        used = true;
                        break;
                    }
                    // Calls the blocking lookup, which is allowed here because this runs in
                    // doInBackground.
                    PhoneNumberInfo numberInfo = AppDatabase.this.maskedNumberModelWithNumber(iapEntity.getNumber());
                    if (numberInfo != null) {
                        used = true;
                        break;
                    }
                }
                return used;
            }

            @Override
            protected void onPostExecute(Boolean used) {
                if (completion != null) {
                    completion.onResponse(used);
                }
            }
        };
        task.execute();
    }
}
