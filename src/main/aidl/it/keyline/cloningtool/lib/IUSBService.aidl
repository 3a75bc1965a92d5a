package it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.USBConnectedDevice;

/** What the app's USBListener asks of the bound USBService. */
interface IUSBService {
    List<USBConnectedDevice> getConnectedDevices();

    void onReceiveSerialNumberFromServer(in USBConnectedDevice usbConnectedDevice, String moduleSerial, String serverIp);

    void updateServiceNotification(String title, String text, int iconBig, int iconSmall, boolean vibration);
}
