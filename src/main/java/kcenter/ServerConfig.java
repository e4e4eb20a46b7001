/*
 * Loads, validates and persists an XML configuration document held in memory as a JDOM tree whose
 * root must be an IPDeviceConfig element. The constructor parses the file from the application
 * folder. When parsing fails, or the root name or a non-empty MainPassword is missing, it builds a
 * default tree and writes it out. Each mutator edits the shared root in place and then calls save,
 * which rewrites the whole file, so the tree and the file match after every change. Static
 * devices, RADIUS clients, action authorizations and viewer groups are found by linear scans over
 * child elements, matching on key fields rather than position.
 */
package kcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Provide the interface for the pcntrcnf.xml configuration file.
public class ServerConfig {

	// The ViewerPathXXX entries.
	static final String [] viewerPathNames = { "ViewerPathJava", "ViewerPathWindows" };
	
	// The DOM structure for the configuration file.
	private Document document = null;
	/**
	 * Every accessor reads and edits the tree through this element. After the constructor it is
	 * never null, because a parse that leaves it unset always falls through to the rebuild block.
	 */
	private Element root = null;


	/** A SAXBuilder for the program's own XML files. */
	static SAXBuilder newBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// External entities and DTDs are never loaded.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty input source makes the parser treat any external DTD or entity
				// reference as empty content, so nothing outside the file itself is read.
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}


	/**
	 * If the file is missing the result is an IOException, and malformed XML gives a
	 * JDOMException; both are only logged. In either case rootOk stays false, so control reaches
	 * the default-tree rebuild below instead of leaving the object half built.
	 */
	public ServerConfig() {
		// Parse the file if it exists and is valid.
		this.document = null;
		this.root = null;
		boolean rootOk = false;
		SAXBuilder builder = newBuilder();
		try {
			// The XML file stored in the application folder.
			File configFile = new File(KCenterView.KCenterPath, "pcntrcnf.xml");
			document = builder.build(configFile);
			root = document.getRootElement();
			// The root element must be 'IPDeviceConfig'.
			if (root != null) {
				String rootName = root.getName();
				// contentEquals is an exact, case-sensitive comparison, so a root named
				// ipdeviceconfig does not count as valid.
				if (rootName.contentEquals("IPDeviceConfig")) {
					// the main password should be stored.
					Element child = root.getChild("MainPassword");
					// A MainPassword element whose text is empty counts the same as one that is
					// absent.
					if ((child != null) && (child.getText().length() != 0))
						rootOk = true;
				}
			}
		} catch (JDOMException jdome) {
			String exceptionMessage = "pcntrcnf.xml" +
					ResourceBundle.getBundle("kcenter/Bundle").getString("_is_not_well-formed.") +
					jdome.toString();
			exceptionMessage = String.format(exceptionMessage);
			Logger logger = Logger.getLogger(ServerConfig.class.getName());
			logger.log(Level.WARNING, exceptionMessage);
		} catch (IOException ioe) {
			Logger logger = Logger.getLogger(this.getClass().getName());
			logger.log(Level.WARNING, ioe.toString());
		}
		// The rebuild replaces whatever was parsed. A file with a correct root but an empty
		// MainPassword is overwritten on the save below, and all its other entries are dropped.
		if ((document == null) || (root == null) || (rootOk != true)) {
			// The root is not valid. Recreate the document.
			root = new Element("IPDeviceConfig");
			document = new Document(root);
			Element mainPassword = new Element("MainPassword");
			// The hashed default password.
			String defaultPassword = "5e877d2ea263ffc3d5742d7b0f82ad47ab4aa1e0efa3aac3dca67fe906e0707c";
			mainPassword.setText(defaultPassword);
			root.addContent(mainPassword);
			Element staticDevices = new Element("StaticDevices");
			root.addContent(staticDevices);
			Element radiusClients = new Element("RadiusClients");
			root.addContent(radiusClients);
			Element viewerType = new Element("ViewerType");
			root.addContent(viewerType);
			// Written as text; getInt("ViewerType") reads it back as 0.
			viewerType.setText("0");
			// Writing right away means a default file exists on disk even if no setter is ever
			// called.
			save();
		}
	}

	// The static devices:
	public final boolean fillStaticDevices(List staticDevices) {
		// Clearing first means the caller's list afterwards holds only what the file contains,
		// with no leftovers from an earlier fill.
		staticDevices.clear();
		if (root != null) {
			Element staticDevicesElement = root.getChild("StaticDevices");
			if (staticDevicesElement != null) {
				List devices = staticDevicesElement.getChildren("Device");
				for (Iterator iterDevices = devices.iterator(); iterDevices.hasNext();) {
					Element device = (Element) iterDevices.next();
					String host = device.getChildText("Host");
					String port = device.getChildText("Port");
					// A Device missing either Host or Port is skipped rather than added with null
					// fields.
					if ((host != null) && (port != null)) {
						// Only Host and Port come from the file; the other three DeviceEntry
						// arguments are the same fixed values for every entry.
						DeviceEntry deviceEntry = new DeviceEntry(host, port, false, Integer.toString(1813), "");
						staticDevices.add(deviceEntry);
					}
				}
				// Returns true whenever StaticDevices exists, even if it has no Device children.
				return true;
			}
			else
				root.addContent(new Element("StaticDevices"));
		}
		// Also reached when StaticDevices had to be created. That element is added to the tree but
		// not saved, so it reaches disk only with the next save.
		return false;
	}


	/**
	 * The key is the pair Host text equals entry.deviceName and Port text equals entry.address. A
	 * matching pair returns false and writes nothing.
	 */
	public final boolean addStaticDevice(DeviceEntry entry) {
		boolean foundEntry = false;
		if (root != null) {
			String host = entry.deviceName;
			Element staticDevicesElement = root.getChild("StaticDevices");
			if (staticDevicesElement != null) {
				List devices = staticDevicesElement.getChildren("Device");
				for (Iterator iterDevices = devices.iterator(); iterDevices.hasNext();) {
					Element device = (Element) iterDevices.next();
					String currentHost = device.getChildText("Host");
					String port = device.getChildText("Port");
					if ((currentHost != null) && (port != null)) {
						if (currentHost.contentEquals(host))
							if (port.contentEquals(entry.address)) {
								foundEntry = true;
								break;
							}
					}
				}
			}
			else {
				staticDevicesElement = new Element("StaticDevices");
				root.addContent(staticDevicesElement);
			}
		}
		if (foundEntry == false) {
			Element newDevice = new Element("Device");
			Element host = new Element("Host");
			Element port = new Element("Port");
			newDevice.addContent(host);
			newDevice.addContent(port);
			host.setText(entry.deviceName);
			port.setText(entry.address);
			// Looked up again by name because either branch above guarantees StaticDevices now
			// exists under root.
			root.getChild("StaticDevices").addContent(newDevice);
			save();
			return true;
		}
		return false;
	}


	/**
	 * Only the first Device whose Host and Port both match oldEntry is rewritten. The method
	 * returns false without saving when nothing matches.
	 */
	public final boolean updateStaticDevice(DeviceEntry oldEntry, DeviceEntry newEntry) {
		if (root != null) {
			Element staticDevicesElement = root.getChild("StaticDevices");
			if (staticDevicesElement != null) {
				List devices = staticDevicesElement.getChildren("Device");
				for (Iterator iterDevices = devices.iterator(); iterDevices.hasNext();) {
					Element device = (Element) iterDevices.next();
					String host = device.getChildText("Host");
					String port = device.getChildText("Port");
					if ((host != null) && (port != null)) {
						if (host.contentEquals(oldEntry.deviceName))
							if (port.contentEquals(oldEntry.address)) {
								device.getChild("Host").setText(newEntry.deviceName);
								device.getChild("Port").setText(newEntry.address);
								save();
								return true;
							}
					}
				}
			}
		}
		return false;
	}


	public final boolean removeStaticDevice(DeviceEntry entry) {
		if (root != null) {
			Element staticDevicesElement = root.getChild("StaticDevices");
			if (staticDevicesElement != null) {
				List devices = staticDevicesElement.getChildren("Device");
				for (Iterator iterDevices = devices.iterator(); iterDevices.hasNext();) {
					Element device = (Element) iterDevices.next();
					String host = device.getChildText("Host");
					String port = device.getChildText("Port");
					if ((host != null) && (port != null)) {
						if (host.contentEquals(entry.deviceName) && port.contentEquals(entry.address)) {
							// JDOM's getChildren returns a live list, so removing from it detaches
							// the element from the document. The method returns at once, so the
							// iterator is never advanced after this change.
							devices.remove(device);
							save();
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	// The Radius Clients.
	// The secrets are stored encrypted with ConfigCipher.
	public final List getRadiusClients() {
        List radiusClients = new ArrayList();
		radiusClients.clear();
		if (root != null) {
			Element radiusElement = root.getChild("RadiusClients");
			if (radiusElement != null) {
				List clients = radiusElement.getChildren("Client");
				for (Iterator iterClients = clients.iterator(); iterClients.hasNext();) {
					Element clientElement = (Element) iterClients.next();
					String deviceName = clientElement.getChildText("Device");
					String port = clientElement.getChildText("Port");
					String encryptedSecret = clientElement.getChildText("Secret");
					// Unlike the static device readers, there is no null check here, so every
					// Client element becomes a RadiusClient, each decrypted through its own new
					// ConfigCipher.
					String secret = new ConfigCipher().decrypt(encryptedSecret);
					RadiusClient client = new RadiusClient(deviceName, port, secret);
					radiusClients.add(client);
				}
			}
			else {
				radiusElement = new Element("RadiusClients");
				// The created element is not saved here; it is written by the next call that
				// saves.
				root.addContent(radiusElement);
			}
		}
		return radiusClients;
	}


	// The key is device:port, NOT device:secret.
	public final boolean addRadiusClient(RadiusClient client) {
		// As the comment above says, a client with the same Device and Port already present blocks
		// the add, even if its secret differs.
		boolean foundEntry = false;
		if (root != null) {
			Element radiusElement = root.getChild("RadiusClients");
			if (radiusElement != null) {
				List clients = radiusElement.getChildren("Client");
				for (Iterator iterClients = clients.iterator(); iterClients.hasNext();) {
					Element clientElement = (Element) iterClients.next();
					String deviceName = clientElement.getChildText("Device");
					String port = clientElement.getChildText("Port");
					if ((deviceName != null) && (port != null)) {
						if (deviceName.contentEquals(client.deviceName))
							if (port.contentEquals(client.port)) {
								foundEntry = true;
								break;
							}
					}
				}
			}
			else {
				radiusElement = new Element("RadiusClients");
				root.addContent(radiusElement);
			}
		}
		if (foundEntry == false) {
			Element newClient = new Element("Client");
			Element deviceName = new Element("Device");
			Element port = new Element("Port");
			Element secret = new Element("Secret");
			newClient.addContent(deviceName);
			newClient.addContent(port);
			// Secret has to be attached before setClientSecret runs, because that method finds the
			// element by name under the client.
			newClient.addContent(secret);
			deviceName.setText(client.deviceName);
			port.setText(client.port);
			setClientSecret(newClient, client.secret);
			root.getChild("RadiusClients").addContent(newClient);
			save();
			return true;
		}
		return false;
	}


	public final boolean updateRadiusClient(RadiusClient oldClient, RadiusClient newClient) {
		if (root != null) {
			Element radiusElement = root.getChild("RadiusClients");
			if (radiusElement != null) {
				List clients = radiusElement.getChildren("Client");
				for (Iterator iterClients = clients.iterator(); iterClients.hasNext();) {
					Element clientElement = (Element) iterClients.next();
					String deviceName = clientElement.getChildText("Device");
					String port = clientElement.getChildText("Port");
					if ((deviceName != null) && (port != null)) {
						if (deviceName.contentEquals(oldClient.deviceName))
							if (port.contentEquals(oldClient.port)) {
								clientElement.getChild("Device").setText(newClient.deviceName);
								clientElement.getChild("Port").setText(newClient.port);
								// The secret is always re-encrypted from newClient's plain text,
								// even when only the device or port changed.
								setClientSecret(clientElement, newClient.secret);
								save();
								return true;
							}
					}
				}
			}
		}
		return false;
	}


	public final boolean removeRadiusClient(RadiusClient client) {
		if (root != null) {
			Element radiusElement = root.getChild("RadiusClients");
			if (radiusElement != null) {
				List clients = radiusElement.getChildren("Client");
				for (Iterator iterClients = clients.iterator(); iterClients.hasNext();) {
					Element clientElement = (Element) iterClients.next();
					String deviceName = clientElement.getChildText("Device");
					String port = clientElement.getChildText("Port");
					if ((deviceName != null) && (port != null)) {
						if (deviceName.contentEquals(client.deviceName))
							if (port.contentEquals(client.port)) {
								// As with static devices, this removes from the live child list
								// and returns before the iterator moves on.
								clients.remove(clientElement);
								save();
								return true;
							}
					}
				}
			}
		}
		return false;
	}


	// Encrypt the plain text secret and store it in the client's 'Secret' element.
	private static void setClientSecret(Element clientElement, String plainTextSecret) {
		// A new ConfigCipher is made per call. The client element must already hold a Secret child
		// for the text to be set.
		String encryptedSecret = new ConfigCipher().encrypt(plainTextSecret);
		clientElement.getChild("Secret").setText(encryptedSecret);
	}


	// Support for integer values.
	public final int getInt(String entryName) {
		// Stays 0 when root or the element is missing, or when the text is not an integer. For
		// example, "42" gives 42, while "abc" or " 42" (getText does not trim) log a warning and
		// give 0.
		int intValue = 0;
		if (root != null) {
			Element intElement = root.getChild(entryName);
			if (intElement != null) {
				String text = intElement.getText();
				try {
					intValue = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					Logger logger = Logger.getLogger(ServerConfig.class.getName());
					logger.log(Level.WARNING, ex.toString());
				}
			}
		}
		return intValue;
	}


	// Support for generic string configuration values.
	public final String getString(String entryName) {
		// Returns "" for a missing element, so a caller cannot tell missing from empty. getRawText
		// returns null in that case.
		String returnString = "";
		if (root != null) {
			Element stringElement = root.getChild(entryName);
			if (stringElement != null)
				returnString = stringElement.getText();
		}
		return returnString;
	}


	public final void setInt(String entryName, int intValue) {
		if (root != null) {
			Element intElement = root.getChild(entryName);
			if (intElement == null) {
				// A missing entry is created as a new child at the end of root, so the setter
				// works for names the default tree never held.
				intElement = new Element(entryName);
				root.addContent(intElement);
			}
			String intString = String.valueOf(intValue);
			intElement.setText(intString);
			// Each call writes the whole file, so setting several values costs one file write
			// apiece.
			save();
		}
	}


	public final void setString(String entryName, String newText) {
		if (root != null) {
			Element stringElement = root.getChild(entryName);
			if (stringElement == null) {
				stringElement = new Element(entryName);
				root.addContent(stringElement);
			}
			stringElement.setText(newText);
			save();
		}
	}


	// Support for boolean values.
	public final boolean getBoolean(String entryName) {
		if (root != null) {
			Element booleanElement = root.getChild(entryName);
			if (booleanElement != null) {
				String text = booleanElement.getText();
				// Boolean.parseBoolean is true only for "true" in any letter case. Text such as
				// "yes" or "1" reads as false, the same as a missing element.
				return Boolean.parseBoolean(text);
			}
		}
		return false;
	}


	public final void setBoolean(String entryName, boolean newValue) {
		if (root != null) {
			Element booleanElement = root.getChild(entryName);
			if (booleanElement == null) {
				booleanElement = new Element(entryName);
				root.addContent(booleanElement);
			}
			// Stored as "true" or "false", which getBoolean parses back exactly.
			String newText = String.valueOf(newValue);
			booleanElement.setText(newText);
			save();
		}
	}


	// Support for raw text. This will return NULL if there is no document root or no such entry.
	public final String getRawText(String entryName) {
		if (root != null) {
			Element element = root.getChild(entryName);
			if (element != null)
				return element.getText();
		}
		return null;
	}


	// Check a hashed value:
	// The main password and the viewer passwords are recorded as hashed values.
	public final boolean matchesHashedValue(String entryName, String clearText) {
		if (root != null) {
			Element element = root.getChild(entryName);
			if (element != null) {
				// The clear text is hashed and compared exactly, case-sensitively, with the stored
				// text. A missing element or a different hash gives false.
				String hashedPassword = ProtectedStringHasher.hash(clearText);
				String readHash = element.getText();
				if (readHash != null)
					if (readHash.contentEquals(hashedPassword))
						return true;
			}
		}
		return false;
	}


	public final boolean setHashedValue(String entryName, String clearText) {
		if (root != null) {
			Element element = root.getChild(entryName);
			if (element != null) {
				// Compute the hash value.
				String hashedPassword = ProtectedStringHasher.hash(clearText);
				// If the MainPassword is to be changed, ALL storedRadiusClients must be decrypted and re-encrypted.
				List storedRadiusClients = null;
				// equals is case-sensitive, so only the exact name MainPassword reads the clients
				// first. The clients are read before the new hash is stored and rewritten through
				// setRadiusClients after it, which is the order the comment above calls for.
				if (entryName.equals("MainPassword"))
					storedRadiusClients = this.getRadiusClients();
				// Store the new hashed password.
				element.setText(hashedPassword);
				// Rewrite and save the RadiusClients if necessary.
				if (storedRadiusClients != null)
					setRadiusClients(storedRadiusClients);
				else
					save();
				// Both branches end in a save, so the new hash is on disk before true is returned.
				// An entry that does not yet exist is never created here and gives false.
				return true;
			}
		}
		return false;
	}


	// A support function to set ALL Radius Clients.
	private void setRadiusClients(List radiusClients) {
		// When called from setHashedValue, getRadiusClients has just created RadiusClients if it
		// was absent, so the rebuild branch is the one that runs.
		if (root != null) {
			Element radiusClientsElement = root.getChild("RadiusClients");
			if (radiusClientsElement != null) {
				// Clearing this live list removes every existing Client element from the tree. The
				// loop below then rebuilds them in the order of the given list.
				List clients = radiusClientsElement.getChildren("Client");
				// Create a new list of clients.
				clients.clear();
				for (Iterator iterClient = radiusClients.iterator(); iterClient.hasNext();) {
					RadiusClient radiusClient = (RadiusClient) iterClient.next();
					Element clientElement = new Element("Client");
					Element deviceElement = new Element("Device");
					Element portElement = new Element("Port");
					Element secretElement = new Element("Secret");
					clientElement.addContent(deviceElement);
					clientElement.addContent(portElement);
					clientElement.addContent(secretElement);
					deviceElement.setText(radiusClient.deviceName);
					portElement.setText(radiusClient.port);
					setClientSecret(clientElement, radiusClient.secret);
					// Found again by name; this is the same element held in radiusClientsElement.
					root.getChild("RadiusClients").addContent(clientElement);
				}
				// One save after the whole list is rebuilt, rather than one per client.
				save();
			}
			else {
				radiusClientsElement = new Element("RadiusClients");
				root.addContent(radiusClientsElement);
			}
		}
	}


	// Get the device authorization for 'actionName'.
	public final ActionAuthorization getActionAuthorization(String actionName) {
		// Returns the first Action whose ActionName matches. A missing SetAuthorization or
		// UseDedicatedPassword parses as false, and missing string children pass through as null.
		if (root != null) {
			Element authElement = root.getChild("ActionAuthorizations");
			if (authElement != null) {
				List actionElements = authElement.getChildren("Action");
				for (Iterator iterAction = actionElements.iterator(); iterAction.hasNext();) {
					Element actionElement = (Element) iterAction.next();
					String currentActionName = actionElement.getChildText("ActionName");
					if (currentActionName != null) {
						if (currentActionName.contentEquals(actionName)) {
							String authorizationString = actionElement.getChildText("SetAuthorization");
							boolean setAuthorization = Boolean.parseBoolean(authorizationString);
							authorizationString = actionElement.getChildText("UseDedicatedPassword");
							boolean useDedicatedPassword = Boolean.parseBoolean(authorizationString);
							String userName = actionElement.getChildText("UserName");
							String dedicatedPassword = actionElement.getChildText("DedicatedPassword");
							String credentials = actionElement.getChildText("Credentials");
							return new ActionAuthorization(currentActionName, setAuthorization, useDedicatedPassword, userName, dedicatedPassword, credentials);
						}
					}
				}
			}
			else {
				// The tag 'ActionAuthorizations' was not found. Create it for future use.
				authElement = new Element("ActionAuthorizations");
				// Added to the tree but not saved here; it reaches disk with the next save.
				root.addContent(authElement);
			}
		}
		// Set some defaults.
		return new ActionAuthorization(actionName, false, false, "", "", "");
	}


	public final boolean saveActionAuthorization(ActionAuthorization action) {
		// Search for an existing entry for the action, and update the parameters.
		Element foundElement = null;
		// Looks for an Action with the same ActionName. If one is found its values are overwritten
		// in place; otherwise a new Action is appended.
		String actionName = action.actionName;
		if (root != null) {
			Element authElement = root.getChild("ActionAuthorizations");
			if (authElement != null) {
				List actionElements = authElement.getChildren("Action");
				for (Iterator iterActions = actionElements.iterator(); iterActions.hasNext();) {
					Element actionElement = (Element) iterActions.next();
					String findActionName = actionElement.getChildText("ActionName");
					if (findActionName != null) {
						if (findActionName.contentEquals(actionName)) {
							// When found, break out to the foundElement code.
							foundElement = actionElement;
							break;
						}
					}
				}
			}
			else {
				authElement = new Element("ActionAuthorizations");
				root.addContent(authElement);
			}
		}
		if (foundElement != null) {
			// Update the values:
			Element newChild = foundElement.getChild("SetAuthorization");
			newChild.setText(String.valueOf(action.setAuthorization));
			newChild = foundElement.getChild("UseDedicatedPassword");
			newChild.setText(String.valueOf(action.useDedicatedPassword));
			newChild = foundElement.getChild("DedicatedPassword");
			newChild.setText(action.dedicatedPassword);
			newChild = foundElement.getChild("UserName");
			newChild.setText(action.userName);
			newChild = foundElement.getChild("Credentials");
			newChild.setText(action.credentials);
			save();
			return true;
		}
		else {
			// Create the entry tags and place their values:
			Element newElement = new Element("Action");
			// The action name also becomes text content of the Action element itself, placed ahead
			// of the child elements added below.
			newElement.setText(action.actionName);
			// The actionName:
			Element actionNameElement = new Element("ActionName");
			actionNameElement.setText(action.actionName);
			newElement.addContent(actionNameElement);
			// The setAuthorization item follows:
			Element setAuthElement = new Element("SetAuthorization");
			setAuthElement.setText(String.valueOf(action.setAuthorization));
			newElement.addContent(setAuthElement);
			// The useDedicatedPassword item follows:
			Element useDedPassElement = new Element("UseDedicatedPassword");
			useDedPassElement.setText(String.valueOf(action.useDedicatedPassword));
			newElement.addContent(useDedPassElement);
			// The dedicatedPassword item follows:
			Element dedicatedPasswordElement = new Element("DedicatedPassword");
			dedicatedPasswordElement.setText(action.dedicatedPassword);
			newElement.addContent(dedicatedPasswordElement);
			// The userName item follows:
			Element userNameElement = new Element("UserName");
			userNameElement.setText(action.userName);
			newElement.addContent(userNameElement);
			// Last but not least, the credentials item follows:
			Element credentialsElement = new Element("Credentials");
			credentialsElement.setText(action.credentials);
			newElement.addContent(credentialsElement);
			// Register this element in authElement.
			Element authElement = root.getChild("ActionAuthorizations");
			if (authElement == null) {
				authElement = new Element("DeviceBackups");
				root.addContent(authElement);
			}
			authElement.addContent(newElement);
			save();
		}
		// Reached only on the append path, so every path that returns reports true.
		return true;
	}


	// ViewerGroup support follows.

	public final List getViewerGroupNames() {
		// ViewerGroup elements are direct children of root, with no wrapping container. Names are
		// listed in document order, and a group without VGName adds null.
		List viewerGroupNames = new ArrayList();
        if (root != null) {
	        List viewerGroups = root.getChildren("ViewerGroup");
			for (Iterator iterGroups = viewerGroups.iterator(); iterGroups.hasNext();) {
				Element viewerGroup = (Element) iterGroups.next();
				String viewerGroupName = viewerGroup.getChildText("VGName");
				viewerGroupNames.add(viewerGroupName);
            }
	    }
	    return viewerGroupNames;
	}		
			

	// Get ONE ViewerGroup by name.
	
	public final ViewerGroup getViewerGroup(String groupName) {
		// A group with the requested name is always returned. When no match exists its devices
		// list is empty, so an absent group and an empty one look the same to the caller.
		ViewerGroup vg = new ViewerGroup(groupName);
		if (root != null) {
			List viewerGroups = root.getChildren("ViewerGroup");
			for (Iterator iterGroups = viewerGroups.iterator(); iterGroups.hasNext();) {
				Element viewerGroup = (Element) iterGroups.next();
				String viewerGroupName = viewerGroup.getChildText("VGName");
				if (viewerGroupName.contentEquals(groupName)) {
					List viewerGroupDevices = viewerGroup.getChildren("Device");
					for (Iterator iterDevices = viewerGroupDevices.iterator(); iterDevices.hasNext();) {
						Element device = (Element) iterDevices.next();
						String host = device.getChildText("Host");
						String port = device.getChildText("Port");
						String serverName = device.getChildText("ServerName");
						if ((host != null) && (port != null) && (serverName != null)) {
							// A Device missing any of its three children is skipped, but Port text
							// that is not numeric makes Integer.parseInt throw
							// NumberFormatException out to the caller.
							GroupMember groupMember = new GroupMember(host,Integer.parseInt(port),serverName);
							vg.devices.add(groupMember);
                        }
                    }
					// Only the first group with a matching VGName is read.
					return vg;
                }
            }
        }
        return vg;
	}	


	// Save ONE ViewerGroup.
	
	public final boolean saveViewerGroup(ViewerGroup group) {
		// Only adds groups. An existing name returns false with the tree untouched, so replacing a
		// group takes a remove followed by a save of the new one.
		boolean foundEntry = false;
		if (root != null) {
			if (root != null) {
				List viewerGroups = root.getChildren("ViewerGroup");
				for (Iterator iterGroups = viewerGroups.iterator(); iterGroups.hasNext();) {
					Element viewerGroup = (Element) iterGroups.next();
					String viewerGroupName = viewerGroup.getChildText("VGName");
					if (viewerGroupName.contentEquals(group.name)) {
						foundEntry = true;
						break;
					}
				}
			}
		}
		if (foundEntry == false) {
			// Create the root ViewerGroup and its own VGName.
			Element groupConfig = new Element("ViewerGroup");
			Element groupName = new Element("VGName");
			groupName.setText(group.name);
			groupConfig.addContent(groupName);
			// Create all of the GroupMember entries in the ViewerGroup.
			int devicesIndex = 0;
			while (devicesIndex < group.devices.size()) {
				Element newDevice = new Element("Device");
				GroupMember member = (GroupMember) group.devices.get(devicesIndex);
				Element newHost = new Element("Host"); newHost.setText(member.host);
				// The port is stored as text, and getViewerGroup reads it back with
				// Integer.parseInt.
				Element newPort = new Element("Port"); newPort.setText(member.port.toString());
				Element newServerName = new Element("ServerName"); newServerName.setText(member.serverName);
				newDevice.addContent(newHost);
				newDevice.addContent(newPort);
				newDevice.addContent(newServerName);
				groupConfig.addContent(newDevice);
				++devicesIndex;
            };
			// New groups go at the end of root, after any elements already there.
			root.addContent(groupConfig);
		    save();
			return true;
        }
        // Use 'removeViewerGroup' and 'saveViewerGroup' instead to modify an existing ViewerGroup.
        return false;
	}


	public final boolean removeViewerGroup(String groupName) {
		if (root != null) {
			if (root != null) {
				List viewerGroups = root.getChildren("ViewerGroup");
				for (Iterator iterGroups = viewerGroups.iterator(); iterGroups.hasNext();) {
					Element viewerGroup = (Element) iterGroups.next();
					String viewerGroupName = viewerGroup.getChildText("VGName");
					if (viewerGroupName.contentEquals(groupName)) {
						// Removes the first group with a matching name from root's live child
						// list, then saves and returns before iteration continues.
						viewerGroups.remove(viewerGroup);
						save();
						return true;
                    }
                }
            }
        }
        return false;
	}		


	// Flush the document tree to the XML file.
	private void save() {
		// The pretty format re-indents the whole tree, so the layout of a hand-edited file is not
		// kept.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		// FileOutputStream truncates the file on open, and try-with-resources closes it on every
		// path. A failed write is only logged, and the in-memory tree keeps the change until a
		// later save succeeds.
		try (FileOutputStream fos = new FileOutputStream(KCenterView.KCenterPath + File.separator + "pcntrcnf.xml")) {
			outputter.output(document, fos);
		} catch (IOException ioe) {
			Logger logger = Logger.getLogger(this.getClass().getName());
			logger.log(Level.WARNING, ioe.toString());
		}
	}

}
