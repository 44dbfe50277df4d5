package app.reflect

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

// Looks up the system service for T through its encoded service name.
inline fun <reified T> getSystemService(
    context: Context,
): T {
    val function: (String) -> Any? = (context.applicationContext)::getSystemService
    return when (T::class) {
        PowerManager::class -> function(StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093ecf.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eca.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a2).toChar()))
        WindowManager::class -> function(StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093e8f.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa9955be.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cd.toInt()).toChar()))
        LayoutInflater::class -> function(StringDecoder.decodeWithTwoKeys("", (CharKeyA.getConstantC() xor 0xaa9955fc.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar()))
        ActivityManager::class -> function(StringDecoder.decode("", (ConstantSourceB.getConstantA() xor 0xba093e51.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995501.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995516.toInt()).toChar()))
        AlarmManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceA.getConstantD() xor 0x980404f7.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a3).toChar()))
        NotificationManager::class -> function(StringDecoder.decode("", (CharKeyA.getConstantC() xor 0xaa9955f0.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef903).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cf.toInt()).toChar()))
        KeyguardManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceC.getConstantB() xor 0x4cdef957).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar()))
        LocationManager::class -> function(StringDecoder.decode("", (ConstantSourceA.getConstantD() xor 0x980404c1.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eca.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404ca.toInt()).toChar()))
        SearchManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceA.getConstantD() xor 0x98040493.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093ebc.toInt()).toChar()))
        Vibrator::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceC.getConstantB() xor 0x4cdef92a).toChar(), (ConstantSourceA.getConstantD() xor 0x980404c0.toInt()).toChar()))
        ConnectivityManager::class -> function(StringDecoder.decodeWithTwoKeys("", (CharKeyA.getConstantC() xor 0xaa9955b9.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404c9.toInt()).toChar()))
        WifiManager::class -> function(StringDecoder.decode("", (ConstantSourceC.getConstantB() xor 0x4cdef973).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef929).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cd.toInt()).toChar()))
        AudioManager::class -> function(StringDecoder.decodeWithTwoKeys("", (CharKeyA.getConstantC() xor 0xaa995568.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093ebd.toInt()).toChar()))
        MediaRouter::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceA.getConstantD() xor 0x980404a3.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a0).toChar()))
        TelephonyManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceB.getConstantA() xor 0xba093ecf.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cc.toInt()).toChar()))
        InputMethodManager::class -> function(StringDecoder.decode("", (ConstantSourceC.getConstantB() xor 0x4cdef977).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9c9).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eb8.toInt()).toChar()))
        UiModeManager::class -> function(StringDecoder.decodeWithTwoKeys("", (CharKeyA.getConstantC() xor 0xaa99553d.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa99551d.toInt()).toChar()))
        DownloadManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceB.getConstantA() xor 0xba093ef6.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995512.toInt()).toChar()))
        BluetoothManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceB.getConstantA() xor 0xba093e5e.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995515.toInt()).toChar()))
        BatteryManager::class -> function(StringDecoder.decodeWithTwoKeys("", (ConstantSourceA.getConstantD() xor 0x980404a3.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093eb0.toInt()).toChar()))
        JobScheduler::class -> function(StringDecoder.decode("", (ConstantSourceA.getConstantD() xor 0x980404c0.toInt()).toChar(), (ConstantSourceB.getConstantA() xor 0xba093ec6.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x980404cd.toInt()).toChar()))
        SubscriptionManager::class -> function(StringDecoder.decode("", (CharKeyA.getConstantC() xor 0xaa99558a.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9af).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a4).toChar()))
        NetworkStatsManager::class -> function(StringDecoder.decode("", (ConstantSourceA.getConstantD() xor 0x9804047c.toInt()).toChar(), (ConstantSourceA.getConstantD() xor 0x9804043f.toInt()).toChar(), (CharKeyA.getConstantC() xor 0xaa995510.toInt()).toChar()))
        else -> throw MessageException(T::class.simpleName!!)
    } as T
}

fun runInBackground(
    action: () -> Unit,
) {
    ActionTask(action).execute()
}
