/*
 * Keeps music, sound-effect and vibration settings in static fields and persists them as one
 * 5-byte record in the RMS store "settings". The fields are written in this order: music flag,
 * music volume, effects flag, effects volume, vibration flag. loadSettings must run first; on any
 * failure it falls back to all-on, volume-100 defaults and creates the store with them.
 * saveSettings then overwrites record 1 with the current values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SettingsStore
{

   private static RecordStore store;
   public static boolean musicEnabled;
   private static int musicVolume;
   private static boolean sfxEnabled;
   private static int sfxVolume;
   public static boolean vibrationEnabled;

   public static void loadSettings()
   {
      boolean loaded = false;
      try
      {
         store = RecordStore.openRecordStore("settings", false);
         // Reads whichever record the enumeration yields first.
         int recordId = store.enumerateRecords(null, null, false)
               .nextRecordId();
         byte[] rawData = store.getRecord(recordId);
         DataInputStream stream = new DataInputStream(
               new ByteArrayInputStream(rawData));
         musicEnabled = stream.readBoolean();
         // Volumes go through writeByte and readByte, so only 0 to 127 come back unchanged; 100
         // round-trips, while 200 would read back as -56.
         musicVolume = stream.readByte();
         sfxEnabled = stream.readBoolean();
         sfxVolume = stream.readByte();
         vibrationEnabled = stream.readBoolean();
         store.closeRecordStore();
         loaded = true;
      }
      catch (Exception e)
      {
         // store may be null here if the first open failed; the resulting exception is swallowed
         // as well.
         try
         {
            store.closeRecordStore();
         }
         catch (Exception closeError) {}
      }
      if (!loaded)
      {
         musicEnabled = true;
         musicVolume = 100;
         sfxEnabled = true;
         sfxVolume = 100;
         vibrationEnabled = true;
         try
         {
            store = RecordStore.openRecordStore("settings", true);
            // Defaults are written only into an empty store. An existing record that failed to
            // read is left as it is, and the defaults then live in memory only.
            if (store.getNumRecords() == 0)
            {
               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               DataOutputStream dataStream = new DataOutputStream(byteStream);
               dataStream.writeBoolean(musicEnabled);
               dataStream.writeByte(musicVolume);
               dataStream.writeBoolean(sfxEnabled);
               dataStream.writeByte(sfxVolume);
               dataStream.writeBoolean(vibrationEnabled);
               store.addRecord(byteStream.toByteArray(), 0,
                     byteStream.toByteArray().length);
            }
            store.closeRecordStore();
         }
         catch (Exception e) {}
      }
   }

   public static void saveSettings()
   {
      try
      {
         store = RecordStore.openRecordStore("settings", false);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         dataStream.writeBoolean(musicEnabled);
         dataStream.writeByte(musicVolume);
         dataStream.writeBoolean(sfxEnabled);
         dataStream.writeByte(sfxVolume);
         dataStream.writeBoolean(vibrationEnabled);
         // Record ID 1 is the first ID a new record store hands out, which is the record that
         // loadSettings adds.
         store.setRecord(1, byteStream.toByteArray(), 0,
               byteStream.toByteArray().length);
         store.closeRecordStore();
      }
      catch (Exception e)
      {
         try
         {
            store.closeRecordStore();
         }
         catch (Exception closeError) {}
      }
   }

}
