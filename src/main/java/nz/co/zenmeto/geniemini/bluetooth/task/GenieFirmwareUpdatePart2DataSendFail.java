/*
 * Carries no fields or behaviour; it is posted on the event bus purely as a marker object.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

public class GenieFirmwareUpdatePart2DataSendFail
{

    public GenieFirmwareUpdatePart2DataSendFail()
    {
    }

}
