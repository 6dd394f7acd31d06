/*
 * Copies the name, description, public type, path and URL of repository objects into new
 * MetadataDTOs, either one object at a time or a whole list at once. A single stateless instance
 * is shared. convertItems keeps the input order and hands each element to convertItem.
 */
package com.ralnoro.portal.portletsJSR.flex.util;

import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PublicObjectInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns repository objects into the MetadataDTOs sent to the Flex clients.
 */
public class MetadataDTOConverter {

	private static final MetadataDTOConverter INSTANCE = new MetadataDTOConverter();

	public static MetadataDTOConverter getInstance() {
		return INSTANCE;
	}

	public MetadataDTO convertItem(MetadataInterface item) {
		// Each item must also be a PublicObjectInterface, or this cast throws ClassCastException.
		PublicObjectInterface object = (PublicObjectInterface) item;
		MetadataDTO dto = new MetadataDTO();
		dto.setName(object.getName());
		dto.setDescription(object.getDescription());
		dto.setType(object.getPublicType());
		dto.setPath(object.getPath());
		dto.setUrl(object.getUrl());
		return dto;
	}

	public List<MetadataDTO> convertItems(List<MetadataInterface> items) {
		List<MetadataDTO> dtos = new ArrayList<MetadataDTO>();
		// A null list throws NullPointerException here; an empty list gives an empty result.
		for (MetadataInterface item : items) {
			dtos.add(convertItem(item));
		}
		return dtos;
	}
}
