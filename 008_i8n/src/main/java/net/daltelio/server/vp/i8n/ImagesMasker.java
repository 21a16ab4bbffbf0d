package net.daltelio.server.vp.i8n;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.daltelio.server.vp.i8n.bean.ImageBean;
import net.daltelio.server.vp.i8n.bean.SmallImageBean;
import net.daltelio.server.vp.i8n.entity.Image;
import net.daltelio.server.vp.i8n.entity.SmallImage;

/**
 * Masks/Demasks the images from the bean entity
 *
 */

public class ImagesMasker implements SmallImageController.SmallImageDataMasker, ImageController.ImageDataMasker{
	@Override
	public long obfuscateImageID(long dataID, HttpServletRequest req) {
		// IDs pass through unchanged in both directions.
		return dataID;
	}

	@Override
	public void obfuscate(ImageBean databean, HttpServletRequest req) {
		//NoOp
	}

	/**
	 * Only fills data when the entity has none. It reads parameters data[0], data[1], ... in
	 * order.
	 */
	@Override
	public void deobfuscate(Image entity, HttpServletRequest req) {
		//Deobfuscate only Bytes, cause all other Properties are readonly 
		/*
		 * if the bytes of the Image are not set, the request must contain the data
		 * delivered as a seperated parameter called data[i] for every data byte.
		 */
		if(entity.getData() == null){
			//Read all bytes until there is no more data[i] parameter;
			int byteCount = 0;
			List<Byte> bytes = new LinkedList<Byte>();
			try{
				while(true){
					// Each value is parsed as a signed byte (-128..127): data[0]=-1 and
					// data[1]=127 give {-1, 127}. The loop ends at the first index whose parameter
					// is missing, because parseByte(null) throws NumberFormatException.
					byte b = Byte.parseByte(req.getParameter("data[" + byteCount + "]"));
					bytes.add(b);
					byteCount++;
				}
			//but with an Exception :-/
			}catch(NumberFormatException e){
				// A missing parameter ends reading normally. A present but unparsable value, such
				// as "200", is rethrown. A gap like data[0], data[2] stops after one byte.
				if (req.getParameter("data[" + byteCount + "]") != null) throw e;
			}
			
			// If data[0] is absent, the result is a zero-length array, not null.
			byte[] binaryBytes = new byte[bytes.size()];
			for (int byteNo = 0; byteNo < binaryBytes.length; byteNo++) {
				binaryBytes[byteNo] = bytes.get(byteNo);
			}
			
			entity.setData(binaryBytes);
		}	
	}

	@Override
	public long obfuscateSmallImageID(long dataID, HttpServletRequest req) {
		// IDs pass through unchanged in both directions.
		return dataID;
	}

	@Override
	public void obfuscate(SmallImageBean databean, HttpServletRequest req) {
		//NoOp
	}

	/**
	 * Same reading rule as for Image: data[0], data[1], ... up to the first missing index, and
	 * only when data is unset.
	 */
	@Override
	public void deobfuscate(SmallImage entity, HttpServletRequest req) {
		//Deobfuscate only Bytes, cause all other Properties are readonly 
		/*
		 * if the bytes of the Image are not set, the request must contain the data
		 * delivered as a seperated parameter called data[i] for every data byte.
		 */
		if(entity.getData() == null){
			//Read all bytes until there is no more data[i] parameter;
			int byteCount = 0;
			List<Byte> bytes = new LinkedList<Byte>();
			try{
				while(true){
					byte b = Byte.parseByte(req.getParameter("data[" + byteCount + "]"));
					bytes.add(b);
					byteCount++;
				}
			//but with an Exception :-/
			}catch(NumberFormatException e){
				// Rethrows only for a present value that is not a byte; a missing one ends the
				// data.
				if (req.getParameter("data[" + byteCount + "]") != null) throw e;
			}
			
			byte[] binaryBytes = new byte[bytes.size()];
			for (int byteNo = 0; byteNo < binaryBytes.length; byteNo++) {
				binaryBytes[byteNo] = bytes.get(byteNo);
			}
			
			entity.setData(binaryBytes);
		}	
	}

}
