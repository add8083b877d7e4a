/*
 * Maps automation module elements to and from XML, with each nested subclass binding one module
 * class to one element name. Reading copies the element's attributes into a map, turns an optional
 * Command child into a Command from its Code and Recipient children, and stores every other
 * child's text as config. It then calls the class's (Map, Command) constructor and merges the
 * config into the new module. Writing reverses this: it renames the node, writes the attributes,
 * writes the command subtree, then writes one child per config entry. Before that, addAppId puts
 * an appId entry chosen from the running application's package name into the map returned by
 * getConfig.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Code;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Recipient;
import com.lanrozo.data.panel.modules.AlarmKeypadModule;
import com.lanrozo.data.panel.modules.BlindModule;
import com.lanrozo.data.panel.modules.Camera320Module;
import com.lanrozo.data.panel.modules.Camera640Module;
import com.lanrozo.data.panel.modules.ClockModule;
import com.lanrozo.data.panel.modules.DrapeModule;
import com.lanrozo.data.panel.modules.HBlindModule;
import com.lanrozo.data.panel.modules.HDimmerModule;
import com.lanrozo.data.panel.modules.HDrapeModule;
import com.lanrozo.data.panel.modules.HShadeModule;
import com.lanrozo.data.panel.modules.IntegraModule;
import com.lanrozo.data.panel.modules.KeypadButtonModule;
import com.lanrozo.data.panel.modules.LockModule;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.data.panel.modules.SceneModule;
import com.lanrozo.data.panel.modules.ShadeModule;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.data.panel.modules.ThermostatModule;
import com.lanrozo.data.panel.modules.VDimmerModule;
import com.lanrozo.data.panel.modules.WeatherModule;
import com.lanrozo.utils.PackageNames;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Class for handling conversion of ModuleElement and its subclasses.
 * Instantiates the specific class through its (Map, Command) constructor,
 * passing the node attributes as a map.
 */
public class ModuleElementConverter implements Converter<ModuleElement> {
	
	/**
	 * Config key written on every module element, holding one of the theme values below.
	 */
	public static final String AUTOMATION_MODULE_APP_ID = "appId";
	public static final String AUTOMATION_MODULE_THEME_IRULE = "irule";
	public static final String AUTOMATION_MODULE_THEME_PROMOTION = "promotion";
	public static final String AUTOMATION_MODULE_THEME_KRAMER = "kramer";
	public static final String AUTOMATION_MODULE_THEME_HANDS = "H&S";
	public static final String AUTOMATION_MODULE_THEME_ONCONTROLS = "oncontrols";
	
	private static final String LOG_TAG = ModuleElementConverter.class.getSimpleName();
	
	/**
	 * Must have a public constructor taking (Map, Command); read looks it up with getConstructor
	 * and throws NoSuchMethodException out of read if it is absent.
	 */
	public Class<?> classToInstantiate;
	/**
	 * Forced onto the output node in write; read never checks it against the incoming element.
	 */
	private String nodeName;
	

	ModuleElementConverter(Class<?> classToInstantiate, String nodeName) {
		this.classToInstantiate = classToInstantiate;
		this.nodeName = nodeName;
	}

	@Override
	public ModuleElement read(InputNode inputNode) throws Exception {
		Constructor<?> con = classToInstantiate.getConstructor(Map.class, Command.class);

		// Attribute values are copied as plain strings into the map handed to the module
		// constructor.
		Map<String, String> attr = new HashMap<String, String>();
		NodeMap<InputNode> map = inputNode.getAttributes();
		Iterator<String> iter = map.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = map.get(key).getValue();
            attr.put(key, value);
        }
        
        Map<String, String> config = new HashMap<String, String>();
		Command command = null;
		Code code = null;
		Recipient recipient = null;
		
		// Children are consumed in document order through getNext until it returns null.
		while (true) {
			InputNode curNode = inputNode.getNext();
			if(curNode == null) {
				break;
			}
			// "Command" is matched case-sensitively, while Code and Recipient inside it are
			// matched ignoring case.
			if(curNode.getName().equals("Command")) {
				while(true) {
					InputNode comChild = curNode.getNext();
					if(comChild == null) {
						break;
					} else if(comChild.getName().equalsIgnoreCase("Code")) {
						try {
							// A missing name or type makes getAttribute yield null and the call
							// throw; the error is logged and code keeps its earlier value.
							code = new Code(comChild.getAttribute("name").getValue(), comChild.getAttribute("type").getValue());
						} catch(Exception e) {
							Log.e(LOG_TAG, "Could not extract values for Code - name or type could not be resolved", e);
						}
					} else if(comChild.getName().equalsIgnoreCase("Recipient")) {
						try {
							// The id must parse as a long; e.g. id="abc" is logged and leaves
							// recipient unchanged.
							recipient = new Recipient(Long.parseLong(comChild.getAttribute("id").getValue()), comChild.getAttribute("name").getValue());
						} catch(Exception e) {
							Log.e(LOG_TAG, "Could not extract values for Recipient - name or id could not be resolved", e);
						}
					}
				}
				
				// code and recipient are not reset between Command elements, so a later Command
				// lacking one of them reuses the value from an earlier one. If either is still
				// null, command stays null.
				if(code != null && recipient != null) {
					try {
						command = new Command(code, recipient, curNode.getAttribute("name").getValue());
					} catch(Exception e) {
						Log.e(LOG_TAG, "Could not extract values for Command - name could not be resolved", e);
					}
				}
			} else {
				// Any other child element is a config value
				String key = curNode.getName();
				// An element with no text, such as an empty Foo element, is stored as Foo -> "".
				String value = curNode.getValue();
				if(value == null)
					value = "";

				// Duplicate child names overwrite each other, so the last one read wins.
				config.put(key, value);
			}
		}
        
		// The command may be null. Config is merged after construction, so XML entries override
		// any value the constructor set under the same key.
		ModuleElement module = (ModuleElement)con.newInstance(attr, command);
		module.getConfig().putAll(config);
		
        return module;
	}

	@Override
	public void write(OutputNode node, ModuleElement value) throws Exception {
		Map<String, String> attributes = value.getXMLAttributes();
		Map<String, Object> config = addAppId(value.getConfig());

		// The element name comes from nodeName, e.g. a VDimmerModule is written as
		// DimmerVerticalModule.
		node.setName(nodeName);

		Iterator<Map.Entry<String, String>> attributeIterator = attributes.entrySet().iterator();
		while(attributeIterator.hasNext()) {
			Map.Entry<String, String> entry = attributeIterator.next();
			// Null attribute values are written as "" so every attribute key appears on the
			// element.
			node.setAttribute(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}

		
		Command comm = value.getCommand();
		
		// When a command is present, its code, recipient and recipient id must be non-null, or
		// this block throws.
		if(comm != null) {
			Code code = comm.getCode();
			Recipient recipient = comm.getRecipient();
			
			OutputNode commandNode = node.getChild("Command");
			commandNode.setAttribute("name", comm.getName());
			OutputNode codeNode = commandNode.getChild("Code");
			codeNode.setAttribute("name", code.getName());
			codeNode.setAttribute("type", code.getType());
			OutputNode recipientNode = commandNode.getChild("Recipient");
			recipientNode.setAttribute("name", recipient.getName());
			recipientNode.setAttribute("id", recipient.getId().toString());
		}
		
		// Keys listed as ignored are left out of the XML; appId is written unless the module
		// ignores it.
		Collection<String> ignoredConfigKeys = value.getIgnoredConfigKeys();
		Iterator<Map.Entry<String, Object>> entries = config.entrySet().iterator();
		while(entries.hasNext()) {
			Map.Entry<String, Object> curEntry  = entries.next();
			if(!ignoredConfigKeys.contains(curEntry.getKey())) {
				OutputNode newNode = node.getChild(curEntry.getKey()); 
				// Values go through String.valueOf, so e.g. an Integer 5 is written as "5" and
				// read back as the String "5".
				newNode.setValue(curEntry.getValue() == null ? "" : String.valueOf(curEntry.getValue()));
			}
		}
		node.commit();
	}
	
	/**
	 * Exact package-name matches select ProMotion, H&S, Kramer or OnControls; any other package
	 * falls back to "irule".
	 */
	private Map<String, Object> addAppId(Map<String, Object> config) {
		
		if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.ProMotion)) {
			config.put(AUTOMATION_MODULE_APP_ID, AUTOMATION_MODULE_THEME_PROMOTION);
		} else if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.Housekeeping_Security)) {
			config.put(AUTOMATION_MODULE_APP_ID, AUTOMATION_MODULE_THEME_HANDS);
		} else if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.Kramer)) {
			config.put(AUTOMATION_MODULE_APP_ID, AUTOMATION_MODULE_THEME_KRAMER);
		} else if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.OnControls)) {
			config.put(AUTOMATION_MODULE_APP_ID, AUTOMATION_MODULE_THEME_ONCONTROLS);			
		}
		else {
			config.put(AUTOMATION_MODULE_APP_ID, AUTOMATION_MODULE_THEME_IRULE);
		}
		
		return config;
	}

	/**
	 * Each nested converter fixes only the module class and element name; all conversion logic
	 * comes from the base class.
	 */
	public static class ClockModuleConverter extends ModuleElementConverter {
		ClockModuleConverter() {
			super(ClockModule.class, "ClockModule");
		}
	}

	public static class Camera320ModuleConverter extends ModuleElementConverter {
		Camera320ModuleConverter() {
			super(Camera320Module.class, "Camera320Module");
		}
	}

	public static class Camera640ModuleConverter extends ModuleElementConverter {
		Camera640ModuleConverter() {
			super(Camera640Module.class, "Camera640Module");
		}
	}

    public static class WeatherModuleConverter extends ModuleElementConverter {
		WeatherModuleConverter() {
			super(WeatherModule.class, "WeatherModule");
		}
	}

	public static class HDrapeModuleConverter extends ModuleElementConverter {
        HDrapeModuleConverter() {
			super(HDrapeModule.class, "HDrapeModule");
		}
	}

    public static class DrapeModuleConverter extends ModuleElementConverter {
        DrapeModuleConverter() {
			super(DrapeModule.class, "DrapeModule");
		}
	}

	public static class HBlindModuleConverter extends ModuleElementConverter {
		HBlindModuleConverter() {
			super(HBlindModule.class, "HBlindModule");
		}
	}

	public static class BlindModuleConverter extends ModuleElementConverter {
		BlindModuleConverter() {
			super(BlindModule.class, "BlindModule");
		}
	}

	public static class ThermostatModuleConverter extends ModuleElementConverter {
		ThermostatModuleConverter() {
			super(ThermostatModule.class, "ThermostatModule");
		}
	}

	public static class SwitchModuleConverter extends ModuleElementConverter {
		SwitchModuleConverter() {
			super(SwitchModule.class, "SwitchModule");
		}
	}

	public static class HShadeModuleConverter extends ModuleElementConverter {
		HShadeModuleConverter() {
			super(HShadeModule.class, "HShadeModule");
		}
	}

	public static class ShadeModuleConverter extends ModuleElementConverter {
		ShadeModuleConverter() {
			super(ShadeModule.class, "ShadeModule");
		}
	}

    public static class SceneModuleConverter extends ModuleElementConverter {
        SceneModuleConverter() {
            super(SceneModule.class, "SceneModule");
        }
    }

    public static class LockModuleConverter extends ModuleElementConverter {
        LockModuleConverter() {
            super(LockModule.class, "LockModule");
        }
    }

    public static class KeypadButtonModuleConverter extends ModuleElementConverter {
        KeypadButtonModuleConverter() {
            super(KeypadButtonModule.class, "KeypadButtonModule");
        }
    }

    /**
     * Dimmer element names differ from their class names: VDimmerModule maps to
     * DimmerVerticalModule, and HDimmerModule below maps to DimmerHorizontalModule.
     */
    public static class VDimmerModuleConverter extends ModuleElementConverter {
        VDimmerModuleConverter() {
            super(VDimmerModule.class, "DimmerVerticalModule");
        }
    }

    public static class HDimmerModuleConverter extends ModuleElementConverter {
        HDimmerModuleConverter() {
            super(HDimmerModule.class, "DimmerHorizontalModule");
        }
    }

    public static class AlarmKeypadModuleConverter extends ModuleElementConverter {
        AlarmKeypadModuleConverter() {
            super(AlarmKeypadModule.class, "AlarmKeypadModule");
        }
    }

    public static class IntegraModuleConverter extends ModuleElementConverter {
        IntegraModuleConverter() {
            super(IntegraModule.class, "IntegraModule");
        }
    }

}
