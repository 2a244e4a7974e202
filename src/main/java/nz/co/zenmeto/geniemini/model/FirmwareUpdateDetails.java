/*
 * Public-field holder for firmware update data (version, url, md5, force flag), with no logic.
 */
package nz.co.zenmeto.geniemini.model;

public class FirmwareUpdateDetails {
	public String fw_version;
	public String url; 
	public String md5;
	public boolean force_update;
}
